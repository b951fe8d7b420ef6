package com.ralvenia.spotlight.jalise.syncadapter.providers;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.database.PCCDBHelper;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.managers.ViewManager;
import com.ralvenia.spotlight.jalise.models.AppNotification;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.CategoryBase;
import com.ralvenia.spotlight.jalise.models.CategoryForReviewRequest;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.NotificationHeader;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.ReviewRequestUser;
import com.ralvenia.spotlight.jalise.models.ReviewSnippet;
import com.ralvenia.spotlight.jalise.models.ReviewView;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategory;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.models.SubjectMatterLike;
import com.ralvenia.spotlight.jalise.models.SubjectMatterView;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.LoginResponse;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.syncadapter.RecomputeService;
import com.ralvenia.spotlight.jalise.syncadapter.ResponseStatus;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Content provider whose Uri table and projection maps are built once in the static block when the
 * class loads. Every instance shares them, so they are complete before any provider method can
 * run.
 */
public class PCCDataContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.ralvenia.spotlight.jalise.provider");

    /**
     * Turns an incoming content Uri into one of the int codes registered below. A Uri that fits no
     * pattern gets UriMatcher.NO_MATCH, which is -1.
     */
    private static final UriMatcher sUriMatcher;

    /**
     * Each projection map links the column name a caller asks for (the key) to the SQL text
     * selected for it (the value). Keys are looked up exactly as spelled, including case. A value
     * with a prefix such as rs. or c. only resolves in a query whose FROM clause gives a table
     * that alias. These maps are public, mutable and shared by every instance, so they are filled
     * here and only read afterwards; a put from anywhere else changes every later query that uses
     * the map.
     */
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
    public static final HashMap<String, String> sSubjectMatterCategoryReviewSummaryProjectionMap;

    public static final HashMap<String, String> sUsnProjectionMap;
    public static final HashMap<String, String> sRecentSearchProjectionMap;
    public static final HashMap<String, String> sSubjectReviewCategoriesProjectionMap;

    static {
        // NO_MATCH on the root means a Uri that stops at the authority, or at any intermediate
        // segment, also returns -1 rather than a real code.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviews", 1000);
        // # matches a segment made only of digits. So reviews/42 matches here, while reviews/abc
        // or reviews/-1 gets NO_MATCH.
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviews/#", 1001);
        // Each * matches exactly one path segment. Search text containing a slash must be
        // Uri-encoded so it stays one segment. Empty segments are dropped when a Uri is split, so
        // an empty search term leaves too few segments and the Uri gets NO_MATCH.
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviews/search/*/*", 1002);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewSnippets", 30000);
        // The trailing slash does not form a segment of its own. This pattern therefore matches
        // .../reviewSnippets/count with or without a final slash.
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewSnippets/count/", 30003);
        // This has one segment more than the plain count path, so it gets its own code, 30004,
        // instead of 30003.
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewSnippets/count/currentuser/", 30004);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewSnippets/search/*/*", 30001);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewSnippets/photos/", 30005);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewSnippets/search/currentuser/*/*", 30002);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matters", 2000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matters/#", 2001);
        // Search and search/user differ by one segment and return different codes. A Uri ending at
        // search/ gets 2002, and one ending at search/user gets 2003.
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matters/search/", 2002);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matters/search/user/", 2003);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matter_numbers", 3000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matter_numbers/#", 3001);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matter_numbers/search/", 3002);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "comments", 4000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "comments/#", 4001);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "comments/search/", 4002);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "likes", 5000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "likes/#", 5001);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "likes/search/", 5002);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "views", 6000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "views/#", 6001);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "views/search/", 6002);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviews_categories", 7000);
        // Only a numeric second segment reaches 7001. The Categories paths below share this prefix
        // but have a non-numeric second segment, so they never land here.
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviews_categories/#", 7001);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviews_categories/search/", 7002);

        // Exact segments compare case-sensitively. This path needs Categories with a capital C;
        // reviews_categories/categories/subject_matters gets NO_MATCH.
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviews_categories/Categories/subject_matters/", 20000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviews_categories/Categories/search/", 20001);

        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviews_categories/Categories/subject_matters/search/", 20002);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviews_categories/Categories/subject_matters/count/", 20003);

        // Exact segments are whole-segment matches, not prefixes. subject_matters_categories,
        // reviews_categories and reviews_categories_subject are three unrelated roots.
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matters_categories", 14000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matters_categories/#", 14001);

        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviews_categories_subject", 31000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviews_categories_subject/#", 31001);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviews_categories_subject/search/", 31002);

        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewRequestsTM", 8000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewRequestsTM/#", 8001);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewRequestsTM/search/", 8002);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewRequestsTM/count/", 8003);

        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewRequestsFM", 13000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewRequestsFM/#", 13001);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewRequestsFM/search/", 13002);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewRequestsFM/count/", 13003);

        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewRequestsCategories", 9000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "reviewRequestsCategories/#", 9001);
        // This top-level Categories root is separate from the Categories segment under
        // reviews_categories. It too is case-sensitive.
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "Categories", 10000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "Categories/#", 10001);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "Categories/search/", 10002);

        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "users", 11000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "users/#", 11001);


        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "UpdateSequenceNumbers", 15000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "UpdateSequenceNumbers/#", 15001);



        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "notifications", 12000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "notifications/#", 12001);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "notifications/search/", 12002);
        // Read and unread counts are separate paths with separate codes, 12003 and 12004. A caller
        // picks one by the middle segment.
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "notifications/read/count/", 12003);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "notifications/unread/count/", 12004);

        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matter_likes", 16000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matter_likes/#", 16001);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matter_likes/search/", 16002);

        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matter_views", 17000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matter_views/#", 17001);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "subject_matter_views/search/", 17002);

        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "recent_search_info", 50000);
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "recent_search_info/#", 50001);
        // Search in this block is 50003, not base + 2 as in the others, and 50002 is registered to
        // nothing. Anything testing for this path has to use 50003.
        sUriMatcher.addURI("com.ralvenia.spotlight.jalise.provider", "recent_search_info/search/", 50003);




        // COUNT(uniqueID) counts only rows whose uniqueID is not NULL. For example, five rows with
        // one NULL uniqueID give 4. The AS alias equals the key, so the cursor column is named
        // review_count as the caller asked.
        sReviewsSnippetsCountProjectionMap = new HashMap<>();
        sReviewsSnippetsCountProjectionMap.put("review_count", "COUNT(uniqueID) as review_count");


        // The same count, qualified with rs., for queries that join another table. There an
        // unqualified uniqueID would raise an ambiguous column error. It works only where the
        // snippets table is aliased rs.
        sReviewsSnippetsCountCUProjectionMap = new HashMap<>();
        sReviewsSnippetsCountCUProjectionMap.put("review_count", "COUNT(rs.uniqueID) as review_count");


        // Identity mapping with no table prefix. It only works in a query where each of these
        // names belongs to a single table, since any join that repeats _id or uniqueID would make
        // the name ambiguous.
        sReviewsSnippetsProjectionMap = new HashMap<>();
        sReviewsSnippetsProjectionMap.put("_id", "_id");
        sReviewsSnippetsProjectionMap.put("uniqueID", "uniqueID");
        sReviewsSnippetsProjectionMap.put("viewcount", "viewcount");
        sReviewsSnippetsProjectionMap.put("commentcount", "commentcount");
        sReviewsSnippetsProjectionMap.put("likecount", "likecount");
        sReviewsSnippetsProjectionMap.put("reviewtext", "reviewtext");
        sReviewsSnippetsProjectionMap.put("status", "status");
        sReviewsSnippetsProjectionMap.put("stars", "stars");
        sReviewsSnippetsProjectionMap.put("hasImage", "hasImage");
        sReviewsSnippetsProjectionMap.put("path", "path");
        sReviewsSnippetsProjectionMap.put("comment1Text", "comment1Text");
        sReviewsSnippetsProjectionMap.put("comment2Text", "comment2Text");
        sReviewsSnippetsProjectionMap.put("comment1UserName", "comment1UserName");
        sReviewsSnippetsProjectionMap.put("comment2UserName", "comment2UserName");
        sReviewsSnippetsProjectionMap.put("comment1Avatar", "comment1Avatar");
        sReviewsSnippetsProjectionMap.put("comment2Avatar", "comment2Avatar");
        sReviewsSnippetsProjectionMap.put("comment1Distance", "comment1Distance");
        sReviewsSnippetsProjectionMap.put("comment2Distance", "comment2Distance");
        sReviewsSnippetsProjectionMap.put("has_been_liked_by_current_user", "has_been_liked_by_current_user");
        sReviewsSnippetsProjectionMap.put("reviewCategoriesIds", "reviewCategoriesIds");
        sReviewsSnippetsProjectionMap.put("reviewCategoriesNames", "reviewCategoriesNames");
        sReviewsSnippetsProjectionMap.put("from_request", "from_request");
        sReviewsSnippetsProjectionMap.put("requestID", "requestID");
        sReviewsSnippetsProjectionMap.put("subject_matter_id", "subject_matter_id");
        sReviewsSnippetsProjectionMap.put("subject_matter_name", "subject_matter_name");
        sReviewsSnippetsProjectionMap.put("subject_matter_avatar", "subject_matter_avatar");
        sReviewsSnippetsProjectionMap.put("subject_matter_numbers", "subject_matter_numbers");
        sReviewsSnippetsProjectionMap.put("created_by_user_id", "created_by_user_id");
        sReviewsSnippetsProjectionMap.put("created_by_user_avatar", "created_by_user_avatar");
        sReviewsSnippetsProjectionMap.put("created_by_user_name", "created_by_user_name");
        sReviewsSnippetsProjectionMap.put("creationDate", "creationDate");
        sReviewsSnippetsProjectionMap.put("created_by_user_distance", "created_by_user_distance");
        sReviewsSnippetsProjectionMap.put("updateDate", "updateDate");
        sReviewsSnippetsProjectionMap.put("gps_location", "gps_location");
        sReviewsSnippetsProjectionMap.put("review_rank", "review_rank");


        // The same keys as the snippet map above, each qualified with rs. This lets the map be
        // used in a join. The query must alias the snippets table rs, or every column fails to
        // resolve.
        sReviewsSelfSnippetsProjectionMap = new HashMap<>();
        sReviewsSelfSnippetsProjectionMap.put("_id", "rs._id");
        sReviewsSelfSnippetsProjectionMap.put("uniqueID", "rs.uniqueID");
        sReviewsSelfSnippetsProjectionMap.put("viewcount", "rs.viewcount");
        sReviewsSelfSnippetsProjectionMap.put("commentcount", "rs.commentcount");
        sReviewsSelfSnippetsProjectionMap.put("likecount", "rs.likecount");
        sReviewsSelfSnippetsProjectionMap.put("reviewtext", "rs.reviewtext");
        sReviewsSelfSnippetsProjectionMap.put("status", "rs.status");
        sReviewsSelfSnippetsProjectionMap.put("stars", "rs.stars");
        sReviewsSelfSnippetsProjectionMap.put("hasImage", "rs.hasImage");
        sReviewsSelfSnippetsProjectionMap.put("path", "rs.path");
        sReviewsSelfSnippetsProjectionMap.put("has_been_liked_by_current_user", "rs.has_been_liked_by_current_user");
        sReviewsSelfSnippetsProjectionMap.put("comment1Text", "rs.comment1Text");
        sReviewsSelfSnippetsProjectionMap.put("comment2Text", "rs.comment2Text");
        sReviewsSelfSnippetsProjectionMap.put("comment1UserName", "rs.comment1UserName");
        sReviewsSelfSnippetsProjectionMap.put("comment2UserName", "rs.comment2UserName");
        sReviewsSelfSnippetsProjectionMap.put("comment1Avatar", "rs.comment1Avatar");
        sReviewsSelfSnippetsProjectionMap.put("comment2Avatar", "rs.comment2Avatar");
        sReviewsSelfSnippetsProjectionMap.put("comment1Distance", "rs.comment1Distance");
        sReviewsSelfSnippetsProjectionMap.put("comment2Distance", "rs.comment2Distance");
        sReviewsSelfSnippetsProjectionMap.put("reviewCategoriesIds", "rs.reviewCategoriesIds");
        sReviewsSelfSnippetsProjectionMap.put("reviewCategoriesNames", "rs.reviewCategoriesNames");
        sReviewsSelfSnippetsProjectionMap.put("from_request", "rs.from_request");
        sReviewsSelfSnippetsProjectionMap.put("requestID", "rs.requestID");
        sReviewsSelfSnippetsProjectionMap.put("subject_matter_id", "rs.subject_matter_id");
        sReviewsSelfSnippetsProjectionMap.put("subject_matter_name", "rs.subject_matter_name");
        sReviewsSelfSnippetsProjectionMap.put("subject_matter_avatar", "rs.subject_matter_avatar");
        sReviewsSelfSnippetsProjectionMap.put("subject_matter_numbers", "rs.subject_matter_numbers");
        sReviewsSelfSnippetsProjectionMap.put("created_by_user_id", "rs.created_by_user_id");
        sReviewsSelfSnippetsProjectionMap.put("created_by_user_avatar", "rs.created_by_user_avatar");
        sReviewsSelfSnippetsProjectionMap.put("created_by_user_name", "rs.created_by_user_name");
        sReviewsSelfSnippetsProjectionMap.put("creationDate", "rs.creationDate");
        sReviewsSelfSnippetsProjectionMap.put("created_by_user_distance", "rs.created_by_user_distance");
        sReviewsSelfSnippetsProjectionMap.put("updateDate", "rs.updateDate");
        sReviewsSelfSnippetsProjectionMap.put("gps_location", "rs.gps_location");
        sReviewsSelfSnippetsProjectionMap.put("review_rank", "rs.review_rank");


        // Qualified by the table name reviews, not an alias. In SQLite, once a query aliases a
        // table, its plain name no longer resolves, so this map only works where reviews appears
        // without an alias.
        sReviewsProjectionMap = new HashMap<>();
        sReviewsProjectionMap.put("_id", "reviews._id");
        sReviewsProjectionMap.put("uniqueID", "reviews.uniqueID");
        sReviewsProjectionMap.put("viewcount", "reviews.viewcount");

        sReviewsProjectionMap.put("reviewtext", "reviews.reviewtext");
        sReviewsProjectionMap.put("status", "reviews.status");
        sReviewsProjectionMap.put("stars", "reviews.stars");
        sReviewsProjectionMap.put("hasImage", "reviews.hasImage");
        sReviewsProjectionMap.put("path", "reviews.path");
        sReviewsProjectionMap.put("likecount", "reviews.likecount");
        sReviewsProjectionMap.put("commentcount", "reviews.commentcount");
        sReviewsProjectionMap.put("subject_matter_id", "reviews.subject_matter_id");
        sReviewsProjectionMap.put("edited", "reviews.edited");



        sReviewsProjectionMap.put("created_by_user_id", "reviews.created_by_user_id");
        sReviewsProjectionMap.put("creationDate", "reviews.creationDate");
        sReviewsProjectionMap.put("updateDate", "reviews.updateDate");
        sReviewsProjectionMap.put("updated_by_user_id", "reviews.updated_by_user_id");
        sReviewsProjectionMap.put("updateSequenceNumber", "reviews.updateSequenceNumber");
        sReviewsProjectionMap.put("gps_location", "reviews.gps_location");
        sReviewsProjectionMap.put("gps_lat_long", "reviews.gps_lat_long");
        sReviewsProjectionMap.put("gps_full_address", "reviews.gps_full_address");
        sReviewsProjectionMap.put("task_start_date", "reviews.task_start_date");
        sReviewsProjectionMap.put("task_end_date", "reviews.task_end_date");
        sReviewsProjectionMap.put("task_no_of_days", "reviews.task_no_of_days");
        sReviewsProjectionMap.put("task_no_of_days", "reviews.task_no_of_days");
        sReviewsProjectionMap.put("review_rank", "reviews.review_rank");
        sReviewsProjectionMap.put("pending", "reviews.pending");
        sReviewsProjectionMap.put("lastSyncTime", "reviews.lastSyncTime");


        // Columns come from four aliases, rc, c, s and sn, so the query must join all four.
        // phonenumbers is an aggregate, so without a GROUP BY the whole result collapses into one
        // row.
        sAggregatedReviewsFullyLoadedProjectionMap = new HashMap<>();
        sAggregatedReviewsFullyLoadedProjectionMap.put("_id", "rc._id");
        sAggregatedReviewsFullyLoadedProjectionMap.put("category_id", "rc.category_id");
        sAggregatedReviewsFullyLoadedProjectionMap.put("lastSyncTime", "rc.lastSyncTime");



        sAggregatedReviewsFullyLoadedProjectionMap.put("one_stars", "rc.one_stars");
        sAggregatedReviewsFullyLoadedProjectionMap.put("two_stars", "rc.two_stars");
        sAggregatedReviewsFullyLoadedProjectionMap.put("three_stars", "rc.three_stars");
        sAggregatedReviewsFullyLoadedProjectionMap.put("four_stars", "rc.four_stars");
        sAggregatedReviewsFullyLoadedProjectionMap.put("five_stars", "rc.five_stars");

        sAggregatedReviewsFullyLoadedProjectionMap.put("average_stars", "rc.average_stars");

        sAggregatedReviewsFullyLoadedProjectionMap.put("gps_location", "rc.gps_location");
        sAggregatedReviewsFullyLoadedProjectionMap.put("lastUpdateDate", "rc.lastUpdateDate");
        sAggregatedReviewsFullyLoadedProjectionMap.put("subject_matter_id", "rc.subject_matter_id");

        sAggregatedReviewsFullyLoadedProjectionMap.put("updateSequenceNumber", "rc.updateSequenceNumber");

        sAggregatedReviewsFullyLoadedProjectionMap.put("title", "c.title");
        sAggregatedReviewsFullyLoadedProjectionMap.put("alias", "c.alias");
        sAggregatedReviewsFullyLoadedProjectionMap.put("category_type", "c.category_type");
        sAggregatedReviewsFullyLoadedProjectionMap.put("parent_category_id", "c.parent_category_id");


        sAggregatedReviewsFullyLoadedProjectionMap.put("subjectmattername", "s.subjectmattername");
        sAggregatedReviewsFullyLoadedProjectionMap.put("photopath", "s.photopath");
        // DISTINCT is needed because joining other one-to-many tables repeats each number. In
        // SQLite a DISTINCT aggregate takes a single argument, so the separator is the default
        // comma. A group with no numbers yields NULL, not an empty string.
        sAggregatedReviewsFullyLoadedProjectionMap.put("phonenumbers", "GROUP_CONCAT(DISTINCT sn.telephonenumber) as phonenumbers");


        sAggregatedCatsCountProjectionMap = new HashMap<>();
        // An aggregate with no GROUP BY returns one row for the whole query. Repeated titles
        // appear once: A, B, A gives A,B. SQLite does not guarantee the order of the titles in the
        // list.
        sAggregatedCatsCountProjectionMap.put("categories", "GROUP_CONCAT(DISTINCT c.title) AS categories ");


        // Link-table columns under rc plus category columns under c. The query must join the
        // category table as c to the rc rows.
        sReviewsCategoryFullyLoadedProjectionMap = new HashMap<>();
        sReviewsCategoryFullyLoadedProjectionMap.put("_id", "rc._id");
        sReviewsCategoryFullyLoadedProjectionMap.put("uniqueID", "rc.uniqueID");
        sReviewsCategoryFullyLoadedProjectionMap.put("review_id", "rc.review_id");
        sReviewsCategoryFullyLoadedProjectionMap.put("category_id", "rc.category_id");
        sReviewsCategoryFullyLoadedProjectionMap.put("updateDate", "rc.updateDate");
        sReviewsCategoryFullyLoadedProjectionMap.put("createdDate", "rc.createdDate");
        sReviewsCategoryFullyLoadedProjectionMap.put("created_by_user_id", "rc.created_by_user_id");
        sReviewsCategoryFullyLoadedProjectionMap.put("updated_by_user_id", "rc.updated_by_user_id");
        sReviewsCategoryFullyLoadedProjectionMap.put("updateSequenceNumber", "rc.updateSequenceNumber");
        sReviewsCategoryFullyLoadedProjectionMap.put("pending", "rc.pending");
        sReviewsCategoryFullyLoadedProjectionMap.put("lastSyncTime", "rc.lastSyncTime");
        sReviewsCategoryFullyLoadedProjectionMap.put("gps_location", "rc.gps_location");
        sReviewsCategoryFullyLoadedProjectionMap.put("gps_lat_long", "rc.gps_lat_long");
        sReviewsCategoryFullyLoadedProjectionMap.put("gps_full_address", "rc.gps_full_address");



        sReviewsCategoryFullyLoadedProjectionMap.put("title", "c.title");
        sReviewsCategoryFullyLoadedProjectionMap.put("alias", "c.alias");
        sReviewsCategoryFullyLoadedProjectionMap.put("category_type", "c.category_type");
        sReviewsCategoryFullyLoadedProjectionMap.put("parent_category_id", "c.parent_category_id");

        // Unqualified identity map, usable only where these names are unambiguous.
        sCategoryProjectionMap = new HashMap<>();
        sCategoryProjectionMap.put("_id", "_id");
        sCategoryProjectionMap.put("uniqueID", "uniqueID");
        sCategoryProjectionMap.put("ypID", "ypID");
        sCategoryProjectionMap.put("url", "url");
        sCategoryProjectionMap.put("active", "active");
        sCategoryProjectionMap.put("category_type", "category_type");
        sCategoryProjectionMap.put("quickExploreID", "quickExploreID");
        sCategoryProjectionMap.put("isLocalized", "isLocalized");
        sCategoryProjectionMap.put("title", "title");
        sCategoryProjectionMap.put("alias", "alias");
        sCategoryProjectionMap.put("parent_category_id", "parent_category_id");
        sCategoryProjectionMap.put("updateSequenceNumber", "updateSequenceNumber");
        sCategoryProjectionMap.put("review_count", "review_count");
        sCategoryProjectionMap.put("hasBeenAssignedToPlace", "hasBeenAssignedToPlace");
        sCategoryProjectionMap.put("creationDate", "creationDate");
        sCategoryProjectionMap.put("updateDate", "updateDate");
        sCategoryProjectionMap.put("created_by_user_id", "created_by_user_id");
        sCategoryProjectionMap.put("updated_by_user_id", "updated_by_user_id");
        sCategoryProjectionMap.put("pending", "pending");
        sCategoryProjectionMap.put("lastSyncTime", "lastSyncTime");


        // The same link-table columns as the rc-qualified map above, without prefixes. This is for
        // queries on that table alone.
        sReviewsCategoryProjectionMap = new HashMap<>();
        sReviewsCategoryProjectionMap.put("_id", "_id");
        sReviewsCategoryProjectionMap.put("uniqueID", "uniqueID");
        sReviewsCategoryProjectionMap.put("review_id", "review_id");
        sReviewsCategoryProjectionMap.put("category_id", "category_id");
        sReviewsCategoryProjectionMap.put("updateDate", "updateDate");
        sReviewsCategoryProjectionMap.put("createdDate", "createdDate");
        sReviewsCategoryProjectionMap.put("created_by_user_id", "created_by_user_id");
        sReviewsCategoryProjectionMap.put("updated_by_user_id", "updated_by_user_id");
        sReviewsCategoryProjectionMap.put("updateSequenceNumber", "updateSequenceNumber");
        sReviewsCategoryProjectionMap.put("pending", "pending");
        sReviewsCategoryProjectionMap.put("lastSyncTime", "lastSyncTime");
        sReviewsCategoryProjectionMap.put("gps_location", "gps_location");
        sReviewsCategoryProjectionMap.put("gps_lat_long", "gps_lat_long");
        sReviewsCategoryProjectionMap.put("gps_full_address", "gps_full_address");


        // Unqualified subject matter columns. The sm-qualified twin below is for queries that join
        // other tables.
        sSubjectMatterProjectionMap = new HashMap<>();
        sSubjectMatterProjectionMap.put("_id", "_id");
        sSubjectMatterProjectionMap.put("subjectmattername", "subjectmattername");
        sSubjectMatterProjectionMap.put("photopath", "photopath");
        sSubjectMatterProjectionMap.put("isBusiness", "isBusiness");
        sSubjectMatterProjectionMap.put("ypID", "ypID");
        sSubjectMatterProjectionMap.put("website", "website");
        sSubjectMatterProjectionMap.put("video", "video");
        sSubjectMatterProjectionMap.put("title", "title");
        sSubjectMatterProjectionMap.put("nic", "nic");
        sSubjectMatterProjectionMap.put("mapTooltip", "mapTooltip");
        sSubjectMatterProjectionMap.put("longitude", "longitude");
        sSubjectMatterProjectionMap.put("latitude", "latitude");
        sSubjectMatterProjectionMap.put("nExtras", "nExtras");
        sSubjectMatterProjectionMap.put("logoURL", "logoURL");
        sSubjectMatterProjectionMap.put("address", "address");
        sSubjectMatterProjectionMap.put("description", "description");
        sSubjectMatterProjectionMap.put("local", "local");
        sSubjectMatterProjectionMap.put("email", "email");
        sSubjectMatterProjectionMap.put("linkedInURL", "linkedInURL");
        sSubjectMatterProjectionMap.put("facebookURL", "facebookURL");
        sSubjectMatterProjectionMap.put("instagram", "instagram");
        sSubjectMatterProjectionMap.put("twitter", "twitter");
        sSubjectMatterProjectionMap.put("createdDate", "createdDate");
        sSubjectMatterProjectionMap.put("updatedDate", "updatedDate");
        sSubjectMatterProjectionMap.put("created_by_user_id", "created_by_user_id");
        sSubjectMatterProjectionMap.put("updated_by_user_id", "updated_by_user_id");
        sSubjectMatterProjectionMap.put("uniqueID", "uniqueID");
        sSubjectMatterProjectionMap.put("updateSequenceNumber", "updateSequenceNumber");


        sSubjectMatterProjectionMap.put("gps_location", "gps_location");
        sSubjectMatterProjectionMap.put("gps_lat_long", "gps_lat_long");
        sSubjectMatterProjectionMap.put("gps_full_address", "gps_full_address");

        sSubjectMatterProjectionMap.put("all_one_star", "all_one_star");
        sSubjectMatterProjectionMap.put("all_two_star", "all_two_star");
        sSubjectMatterProjectionMap.put("all_three_star", "all_three_star");
        sSubjectMatterProjectionMap.put("all_four_star", "all_four_star");
        sSubjectMatterProjectionMap.put("all_five_star", "all_five_star");

        sSubjectMatterProjectionMap.put("pending", "pending");
        sSubjectMatterProjectionMap.put("lastSyncTime", "lastSyncTime");


        // Every value carries sm., so the subject matter table must be aliased sm in the query.
        sSubjectMatterQProjectionMap = new HashMap<>();
        sSubjectMatterQProjectionMap.put("_id", "sm._id");
        sSubjectMatterQProjectionMap.put("subjectmattername", "sm.subjectmattername");
        sSubjectMatterQProjectionMap.put("photopath", "sm.photopath");
        sSubjectMatterQProjectionMap.put("isBusiness", "sm.isBusiness");
        sSubjectMatterQProjectionMap.put("ypID", "sm.ypID");
        sSubjectMatterQProjectionMap.put("website", "sm.website");
        sSubjectMatterQProjectionMap.put("video", "sm.video");
        sSubjectMatterQProjectionMap.put("title", "sm.title");
        sSubjectMatterQProjectionMap.put("nic", "sm.nic");
        sSubjectMatterQProjectionMap.put("mapTooltip", "sm.mapTooltip");
        sSubjectMatterQProjectionMap.put("longitude", "sm.longitude");
        sSubjectMatterQProjectionMap.put("latitude", "sm.latitude");
        sSubjectMatterQProjectionMap.put("nExtras", "sm.nExtras");
        sSubjectMatterQProjectionMap.put("logoURL", "sm.logoURL");
        sSubjectMatterQProjectionMap.put("address", "sm.address");
        sSubjectMatterQProjectionMap.put("description", "sm.description");
        sSubjectMatterQProjectionMap.put("local", "sm.local");
        sSubjectMatterQProjectionMap.put("email", "sm.email");
        sSubjectMatterQProjectionMap.put("linkedInURL", "sm.linkedInURL");
        sSubjectMatterQProjectionMap.put("facebookURL", "sm.facebookURL");
        sSubjectMatterQProjectionMap.put("instagram", "sm.instagram");
        sSubjectMatterQProjectionMap.put("twitter", "sm.twitter");
        sSubjectMatterQProjectionMap.put("createdDate", "sm.createdDate");
        sSubjectMatterQProjectionMap.put("updatedDate", "sm.updatedDate");
        sSubjectMatterQProjectionMap.put("created_by_user_id", "sm.created_by_user_id");
        sSubjectMatterQProjectionMap.put("updated_by_user_id", "sm.updated_by_user_id");
        sSubjectMatterQProjectionMap.put("uniqueID", "sm.uniqueID");
        sSubjectMatterQProjectionMap.put("updateSequenceNumber", "sm.updateSequenceNumber");


        sSubjectMatterQProjectionMap.put("gps_location", "sm.gps_location");
        sSubjectMatterQProjectionMap.put("gps_lat_long", "sm.gps_lat_long");
        sSubjectMatterQProjectionMap.put("gps_full_address", "sm.gps_full_address");

        sSubjectMatterQProjectionMap.put("all_one_star", "sm.all_one_star");
        sSubjectMatterQProjectionMap.put("all_two_star", "sm.all_two_star");
        sSubjectMatterQProjectionMap.put("all_three_star", "sm.all_three_star");
        sSubjectMatterQProjectionMap.put("all_four_star", "sm.all_four_star");
        sSubjectMatterQProjectionMap.put("all_five_star", "sm.all_five_star");
        sSubjectMatterQProjectionMap.put("pending", "sm.pending");
        sSubjectMatterQProjectionMap.put("lastSyncTime", "sm.lastSyncTime");



        // This table uses camelCase keys subjectMatterID and categoryID, not the subject_matter_id
        // spelling used elsewhere. Callers must ask for these exact names.
        sSubjectMatterCategoryProjectionMap = new HashMap<>();
        sSubjectMatterCategoryProjectionMap.put("_id", "_id");
        sSubjectMatterCategoryProjectionMap.put("uniqueID", "uniqueID");
        sSubjectMatterCategoryProjectionMap.put("ypID", "ypID");
        sSubjectMatterCategoryProjectionMap.put("subjectMatterID", "subjectMatterID");
        sSubjectMatterCategoryProjectionMap.put("categoryID", "categoryID");
        sSubjectMatterCategoryProjectionMap.put("created_by_user_id", "created_by_user_id");
        sSubjectMatterCategoryProjectionMap.put("createdDate", "createdDate");
        sSubjectMatterCategoryProjectionMap.put("updatedDate", "updatedDate");
        sSubjectMatterCategoryProjectionMap.put("updated_by_user_id", "updated_by_user_id");
        sSubjectMatterCategoryProjectionMap.put("updateSequenceNumber", "updateSequenceNumber");


        // subject_matter_id here is the row's link to its subject matter. The aggregated maps
        // concatenate telephonenumber from this table under the alias sn.
        sSubjectMatterNumberProjectionMap = new HashMap<>();
        sSubjectMatterNumberProjectionMap.put("_id", "_id");
        sSubjectMatterNumberProjectionMap.put("createdDate", "createdDate");
        sSubjectMatterNumberProjectionMap.put("telephonenumber", "telephonenumber");
        sSubjectMatterNumberProjectionMap.put("typeOfNumber", "typeOfNumber");
        sSubjectMatterNumberProjectionMap.put("subject_matter_id", "subject_matter_id");
        sSubjectMatterNumberProjectionMap.put("updatedDate", "updatedDate");
        sSubjectMatterNumberProjectionMap.put("created_by_user_id", "created_by_user_id");
        sSubjectMatterNumberProjectionMap.put("updated_by_user_id", "updated_by_user_id");
        sSubjectMatterNumberProjectionMap.put("uniqueID", "uniqueID");
        sSubjectMatterNumberProjectionMap.put("updateSequenceNumber", "updateSequenceNumber");
        sSubjectMatterNumberProjectionMap.put("gps_location", "gps_location");
        sSubjectMatterNumberProjectionMap.put("gps_lat_long", "gps_lat_long");
        sSubjectMatterNumberProjectionMap.put("gps_full_address", "gps_full_address");
        sSubjectMatterNumberProjectionMap.put("pending", "pending");
        sSubjectMatterNumberProjectionMap.put("lastSyncTime", "lastSyncTime");

        // This table names its date column updatedDate, while the views tables use updateDate.
        // Keys are per-table and must not be copied between maps without checking the column
        // names.
        sCommentsProjectionMap = new HashMap<>();
        sCommentsProjectionMap.put("_id", "_id");
        sCommentsProjectionMap.put("uniqueID", "uniqueID");

        sCommentsProjectionMap.put("CommentText", "CommentText");
        sCommentsProjectionMap.put("review_id", "review_id");
        sCommentsProjectionMap.put("updatedDate", "updatedDate");
        sCommentsProjectionMap.put("commentDate", "commentDate");
        sCommentsProjectionMap.put("created_by_user_id", "created_by_user_id");
        sCommentsProjectionMap.put("updated_by_user_id", "updated_by_user_id");
        sCommentsProjectionMap.put("updateSequenceNumber", "updateSequenceNumber");

        sCommentsProjectionMap.put("gps_location", "gps_location");
        sCommentsProjectionMap.put("gps_lat_long", "gps_lat_long");
        sCommentsProjectionMap.put("gps_full_address", "gps_full_address");

        sCommentsProjectionMap.put("pending", "pending");
        sCommentsProjectionMap.put("lastSyncTime", "lastSyncTime");


        sLikesProjectionMap = new HashMap<>();
        sLikesProjectionMap.put("_id", "_id");
        sLikesProjectionMap.put("uniqueID", "uniqueID");

        sLikesProjectionMap.put("review_id", "review_id");
        sLikesProjectionMap.put("commentDate", "commentDate");
        sLikesProjectionMap.put("updatedDate", "updatedDate");
        sLikesProjectionMap.put("created_by_user_id", "created_by_user_id");
        sLikesProjectionMap.put("updated_by_user_id", "updated_by_user_id");
        sLikesProjectionMap.put("updateSequenceNumber", "updateSequenceNumber");
        sLikesProjectionMap.put("gps_location", "gps_location");
        sLikesProjectionMap.put("gps_lat_long", "gps_lat_long");
        sLikesProjectionMap.put("gps_full_address", "gps_full_address");
        sLikesProjectionMap.put("pending", "pending");
        sLikesProjectionMap.put("lastSyncTime", "lastSyncTime");


        sViewsProjectionMap = new HashMap<>();
        sViewsProjectionMap.put("_id", "_id");
        sViewsProjectionMap.put("uniqueID", "uniqueID");

        sViewsProjectionMap.put("review_id", "review_id");
        sViewsProjectionMap.put("commentDate", "commentDate");
        sViewsProjectionMap.put("updateDate", "updateDate");
        sViewsProjectionMap.put("created_by_user_id", "created_by_user_id");
        sViewsProjectionMap.put("updated_by_user_id", "updated_by_user_id");
        sViewsProjectionMap.put("updateSequenceNumber", "updateSequenceNumber");


        sViewsProjectionMap.put("gps_location", "gps_location");
        sViewsProjectionMap.put("gps_lat_long", "gps_lat_long");
        sViewsProjectionMap.put("gps_full_address", "gps_full_address");

        sViewsProjectionMap.put("pending", "pending");
        sViewsProjectionMap.put("lastSyncTime", "lastSyncTime");


        sSubjectMatterLikesProjectionMap = new HashMap<>();
        sSubjectMatterLikesProjectionMap.put("_id", "_id");
        sSubjectMatterLikesProjectionMap.put("uniqueID", "uniqueID");

        // The key is spelled subject_matter_Id with a capital I. Map lookup is case-sensitive, so
        // a caller asking for subject_matter_id finds no entry, even though SQLite itself ignores
        // case in column names.
        sSubjectMatterLikesProjectionMap.put("subject_matter_Id", "subject_matter_Id");
        sSubjectMatterLikesProjectionMap.put("likeDate", "likeDate");
        sSubjectMatterLikesProjectionMap.put("updatedDate", "updatedDate");
        sSubjectMatterLikesProjectionMap.put("created_by_user_id", "created_by_user_id");
        sSubjectMatterLikesProjectionMap.put("updated_by_user_id", "updated_by_user_id");
        sSubjectMatterLikesProjectionMap.put("updateSequenceNumber", "updateSequenceNumber");
        sSubjectMatterLikesProjectionMap.put("gps_location", "gps_location");
        sSubjectMatterLikesProjectionMap.put("gps_lat_long", "gps_lat_long");
        sSubjectMatterLikesProjectionMap.put("gps_full_address", "gps_full_address");

        sSubjectMatterLikesProjectionMap.put("pending", "pending");


        sSubjectMatterLikesProjectionMap.put("lastSyncTime", "lastSyncTime");


        sSubjectMatterViewsProjectionMap = new HashMap<>();
        sSubjectMatterViewsProjectionMap.put("_id", "_id");
        sSubjectMatterViewsProjectionMap.put("uniqueID", "uniqueID");

        sSubjectMatterViewsProjectionMap.put("subject_matter_Id", "subject_matter_Id");
        sSubjectMatterViewsProjectionMap.put("commentDate", "commentDate");
        sSubjectMatterViewsProjectionMap.put("updateDate", "updateDate");
        sSubjectMatterViewsProjectionMap.put("created_by_user_id", "created_by_user_id");
        sSubjectMatterViewsProjectionMap.put("updated_by_user_id", "updated_by_user_id");
        sSubjectMatterViewsProjectionMap.put("updateSequenceNumber", "updateSequenceNumber");
        sSubjectMatterViewsProjectionMap.put("gps_location", "gps_location");
        sSubjectMatterViewsProjectionMap.put("gps_lat_long", "gps_lat_long");
        sSubjectMatterViewsProjectionMap.put("gps_full_address", "gps_full_address");

        sSubjectMatterViewsProjectionMap.put("pending", "pending");
        sSubjectMatterViewsProjectionMap.put("lastSyncTime", "lastSyncTime");



        sNotificationsCountProjectionMap = new HashMap<>();
        // COUNT(_id) counts every row with a non-NULL _id. The alias notification_count matches
        // the key so the cursor column keeps that name.
        sNotificationsCountProjectionMap.put("notification_count", "COUNT(_id) as notification_count");

        sReviewsRequestCounterProjectionMap = new HashMap<>();
        // Counts rows with a non-NULL uniqueID, returned under the column name request_count.
        sReviewsRequestCounterProjectionMap.put("request_count", "COUNT(uniqueID) as request_count");


        // Unqualified columns, so the notification query must not join another table that repeats
        // these names.
        sNotificationsSnippetsProjectionMap = new HashMap<>();
        sNotificationsSnippetsProjectionMap.put("_id", "_id");
        sNotificationsSnippetsProjectionMap.put("uniqueID", "uniqueID");
        sNotificationsSnippetsProjectionMap.put("user_Id", "user_Id");
        sNotificationsSnippetsProjectionMap.put("fromName", "fromName");
        sNotificationsSnippetsProjectionMap.put("to_Id", "to_Id");
        sNotificationsSnippetsProjectionMap.put("seen", "seen");
        sNotificationsSnippetsProjectionMap.put("sentDateTime", "sentDateTime");
        sNotificationsSnippetsProjectionMap.put("messageText", "messageText");
        sNotificationsSnippetsProjectionMap.put("notificationType", "notificationType");
        sNotificationsSnippetsProjectionMap.put("seenDateTime", "seenDateTime");
        sNotificationsSnippetsProjectionMap.put("reviewRequest", "reviewRequest");
        sNotificationsSnippetsProjectionMap.put("reviewText", "reviewText");
        sNotificationsSnippetsProjectionMap.put("ownerID", "ownerID");
        sNotificationsSnippetsProjectionMap.put("createdDate", "createdDate");
        sNotificationsSnippetsProjectionMap.put("updatedDate", "updatedDate");
        sNotificationsSnippetsProjectionMap.put("updateSequenceNumber", "updateSequenceNumber");
        sNotificationsSnippetsProjectionMap.put("NewsID", "NewsID");
        sNotificationsSnippetsProjectionMap.put("deleted", "deleted");



        // Columns come from tm, s, sn, c and u, so the query must join all five aliases. The
        // GROUP_CONCAT entries below make it an aggregate query that needs a GROUP BY to return
        // more than one row.
        sReviewsTMFullyLoadedProjectionMap = new HashMap<>();
        sReviewsTMFullyLoadedProjectionMap.put("_id", "tm._id");
        sReviewsTMFullyLoadedProjectionMap.put("uniqueID", "tm.uniqueID");
        sReviewsTMFullyLoadedProjectionMap.put("created_by_user_id", "tm.created_by_user_id");
        sReviewsTMFullyLoadedProjectionMap.put("userID", "tm.userID");
        sReviewsTMFullyLoadedProjectionMap.put("subject_matter_user_id", "tm.subject_matter_user_id");
        sReviewsTMFullyLoadedProjectionMap.put("reviewRequestText", "tm.reviewRequestText");
        sReviewsTMFullyLoadedProjectionMap.put("createdDate", "tm.createdDate");
        sReviewsTMFullyLoadedProjectionMap.put("serviced", "tm.serviced");


        sReviewsTMFullyLoadedProjectionMap.put("subjectmattername", "s.subjectmattername");

        sReviewsTMFullyLoadedProjectionMap.put("photopath", "s.photopath");

        // HashMap keeps only the last value put for a key. A caller asking for uniqueID here
        // therefore gets s.uniqueID, not the tm.uniqueID put above.
        sReviewsTMFullyLoadedProjectionMap.put("uniqueID", "s.uniqueID");


        // Joining numbers and categories together multiplies rows. For example, 2 numbers and 3
        // categories give 6 joined rows per request, and without DISTINCT each number would appear
        // three times in phonenumbers.
        sReviewsTMFullyLoadedProjectionMap.put("phonenumbers", "GROUP_CONCAT(DISTINCT sn.telephonenumber) as phonenumbers");
        sReviewsTMFullyLoadedProjectionMap.put("categories", "GROUP_CONCAT(DISTINCT c.title) as categories");

        sReviewsTMFullyLoadedProjectionMap.put("avatarURL", "u.avatarURL");
        sReviewsTMFullyLoadedProjectionMap.put("mobileNo", "u.mobileNo");
        sReviewsTMFullyLoadedProjectionMap.put("distance_to_current_user", "u.distance_to_current_user");
        sReviewsTMFullyLoadedProjectionMap.put("name", "u.name");
        sReviewsTMFullyLoadedProjectionMap.put("known_to_how_many_others", "u.known_to_how_many_others");


        // Columns come from fm, s, sn and c, so the query must join all four aliases. The
        // concatenated columns need a GROUP BY, as in the TM map.
        sReviewsFMFullyLoadedProjectionMap = new HashMap<>();
        sReviewsFMFullyLoadedProjectionMap.put("_id", "fm._id");
        sReviewsFMFullyLoadedProjectionMap.put("uniqueID", "fm.uniqueID");

        sReviewsFMFullyLoadedProjectionMap.put("subject_matter_user_id", "fm.subject_matter_user_id");
        sReviewsFMFullyLoadedProjectionMap.put("reviewRequestText", "fm.reviewRequestText");
        sReviewsFMFullyLoadedProjectionMap.put("createdDate", "fm.createdDate");

        sReviewsFMFullyLoadedProjectionMap.put("subjectmattername", "s.subjectmattername");

        sReviewsFMFullyLoadedProjectionMap.put("photopath", "s.photopath");

        // This later put replaces the fm.uniqueID entry above, so uniqueID resolves to s.uniqueID.
        sReviewsFMFullyLoadedProjectionMap.put("uniqueID", "s.uniqueID");



        sReviewsFMFullyLoadedProjectionMap.put("phonenumbers", "GROUP_CONCAT(DISTINCT sn.telephonenumber) as phonenumbers");
        sReviewsFMFullyLoadedProjectionMap.put("categories", "GROUP_CONCAT(DISTINCT c.title) as categories");



        // Same keys and aliases as the FM map above, with fm, s, sn and c, so it needs the same
        // joins and GROUP BY.
        sSubjectMatterCategoryReviewSummaryProjectionMap = new HashMap<>();
        sSubjectMatterCategoryReviewSummaryProjectionMap.put("_id", "fm._id");
        sSubjectMatterCategoryReviewSummaryProjectionMap.put("uniqueID", "fm.uniqueID");

        sSubjectMatterCategoryReviewSummaryProjectionMap.put("subject_matter_user_id", "fm.subject_matter_user_id");
        sSubjectMatterCategoryReviewSummaryProjectionMap.put("reviewRequestText", "fm.reviewRequestText");
        sSubjectMatterCategoryReviewSummaryProjectionMap.put("createdDate", "fm.createdDate");

        sSubjectMatterCategoryReviewSummaryProjectionMap.put("subjectmattername", "s.subjectmattername");

        sSubjectMatterCategoryReviewSummaryProjectionMap.put("photopath", "s.photopath");

        // As in the FM map, uniqueID ends up as s.uniqueID because this put replaces the fm entry.
        sSubjectMatterCategoryReviewSummaryProjectionMap.put("uniqueID", "s.uniqueID");



        sSubjectMatterCategoryReviewSummaryProjectionMap.put("phonenumbers", "GROUP_CONCAT(DISTINCT sn.telephonenumber) as phonenumbers");
        sSubjectMatterCategoryReviewSummaryProjectionMap.put("categories", "GROUP_CONCAT(DISTINCT c.title) as categories");


        // Keys here are capitalised, UpdateDate and UpdateSequenceNumber. A caller using the
        // lower-case spellings from the other maps finds no entry.
        sUsnProjectionMap = new HashMap<>();
        sUsnProjectionMap.put("_id", "_id");
        sUsnProjectionMap.put("UpdateDate", "UpdateDate");
        sUsnProjectionMap.put("ReferenceTable", "ReferenceTable");
        sUsnProjectionMap.put("UpdateDate", "UpdateDate");
        sUsnProjectionMap.put("UpdateSequenceNumber", "UpdateSequenceNumber");



        sRecentSearchProjectionMap = new HashMap<>();
        sRecentSearchProjectionMap.put("_id", "_id");
        sRecentSearchProjectionMap.put("searchtext", "searchtext");
        sRecentSearchProjectionMap.put("search_text_type", "search_text_type");
        sRecentSearchProjectionMap.put("likeDate", "likeDate");
        sRecentSearchProjectionMap.put("uniqueID", "uniqueID");
        sRecentSearchProjectionMap.put("updatedDate", "updatedDate");
        sRecentSearchProjectionMap.put("gps_full_address", "gps_full_address");
        sRecentSearchProjectionMap.put("gps_lat_long", "gps_lat_long");
        sRecentSearchProjectionMap.put("gps_location", "gps_location");
        sRecentSearchProjectionMap.put("lastSyncTime", "lastSyncTime");
        sRecentSearchProjectionMap.put("updateSequenceNumber", "updateSequenceNumber");
        sRecentSearchProjectionMap.put("pending", "pending");



        // Per-category star totals. The sums need a GROUP BY, for example on rc.category_id. _id
        // and title are plain columns beside the sums, so SQLite takes them from an arbitrary row
        // of each group; they are consistent only when they do not vary within a group.
        sSubjectReviewCategoriesProjectionMap = new HashMap<>();
        sSubjectReviewCategoriesProjectionMap.put("_id", "rc._id");
        sSubjectReviewCategoriesProjectionMap.put("title", "c.title");
        sSubjectReviewCategoriesProjectionMap.put("category_id", "rc.category_id");
        sSubjectReviewCategoriesProjectionMap.put("one_stars", " sum(rc.one_stars) as one_stars");
        // SUM adds across the group: two rows with 2 and 3 give 5. It yields NULL, not 0, when
        // every value in the group is NULL.
        sSubjectReviewCategoriesProjectionMap.put("two_stars", "sum(rc.two_stars) as two_stars");
        sSubjectReviewCategoriesProjectionMap.put("three_stars", "sum(rc.three_stars) as three_stars");
        sSubjectReviewCategoriesProjectionMap.put("four_stars", "sum(rc.four_stars) as four_stars");
        sSubjectReviewCategoriesProjectionMap.put("five_stars", "sum(rc.five_stars) as five_stars");
    }

    // all URIs of this provider are derived from CONTENT_URI
    public static final Uri REVIEWS_URI =
            Uri.withAppendedPath(CONTENT_URI, "reviews");

    public static final Uri SUBJECT_MATTER_URI =
            Uri.withAppendedPath(CONTENT_URI, "subject_matters");
    public static Uri COMMENTS_URI =
            Uri.withAppendedPath(CONTENT_URI, "comments");
    public static Uri REVIEWS_REQUEST_TM_URI =
            Uri.withAppendedPath(CONTENT_URI, "reviewRequestsTM");
    /**
     * Target URI for saveCategory. Observers of this URI are notified on every insert or update.
     */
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
    public static final Uri CATEGORIES_FOR_SUBJECT_REVIEW_URI =
            Uri.withAppendedPath(CONTENT_URI, "reviews_categories_subject");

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
                    notificationUri = LIKES_URI;
                    break;
                case 5001:
                    // If the incoming URI is for a single row, by the unique id of the likes
                    qb.setTables("likes");
                    qb.setProjectionMap(sLikesProjectionMap);
                    notificationUri = LIKES_URI;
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
                    groupBy = "rc.subject_matter_id,  rc.category_id";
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
                    qb.setTables("subject_matter_likes");
                    qb.setProjectionMap(sSubjectMatterLikesProjectionMap);
                    notificationUri = SUBJECT_MATTER_LIKES_URI;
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
                    if (uri.getPathSegments().size() == 5) {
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

    private static final String TAG = PCCDataContentProvider.class.getSimpleName();

    /**
     * Target URI for the like writes in saveLikeForReview. Observers of this URI are notified on
     * every insert or update.
     */
    public static Uri LIKES_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "likes");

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

    /**
     * Reports whether a row with this uniqueID is already in likes. Any query error is logged and
     * reported as false.
     */
    private boolean likeExist(Like like) {
        Log.d("Spotlight Log: ", TAG + "> likeExist");
        Boolean exists = false;
        Cursor cursor = null;
        try {

            cursor = sqLiteDatabase.rawQuery("SELECT * FROM likes WHERE uniqueID=?", new String[]{like.getUniqueID()});
            cursor.moveToFirst();
            exists = !cursor.isAfterLast();

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            try {
                if(cursor!=null) {
                    if(!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }catch (Exception ex){}
        }
        return exists;
    }


    /**
     * Returns the like rows whose updateSequenceNumber is above the given USN, that is, rows not
     * yet acknowledged by a sync. Errors and empty results both give an empty list, never null.
     */
    public List<Like> getLikes(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getLikes");
        ArrayList<Like> likedetails = new ArrayList<Like>();
        Cursor cursor = null;
        try {
            // The USN is bound as a string parameter, because rawQuery only accepts String
            // arguments.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM likes WHERE updateSequenceNumber >?", new String[]{usn});
            if (cursor.moveToFirst()) { //note, move to first
                do {
                    Like like = new Like();
                    like.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    like.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                    String lastSyncdatetime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                    like.setLastsynchedtime(CommonStuff.parseDateTime(lastSyncdatetime));

                    like.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));

                    String comDate = cursor.getString(cursor.getColumnIndex("commentDate"));
                    String updateddate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                    like.setCreatedDate(CommonStuff.parseDateTime(comDate));
                    like.setUpdatedDate(CommonStuff.parseDateTime(updateddate));


                    like.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                    like.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    like.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    likedetails.add(like);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Like Data is empty!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            try {
                if(cursor!=null) {
                    if(!cursor.isClosed()) {
                        cursor.close();
                    }
                }
            }catch (Exception ex){}
        }
        return likedetails;
    }


    public List<Like> getUnsycnedLikesList() {
        String usn = getLikeUSN();
        return getLikes(usn);
    }


    private List<Like> getlocalLikesList() {
        //should return data from local sqlite that is pending to be sync with the cloud
        return getUnsycnedLikesList();
    }


    /**
     * The service is created lazily and kept in the field, so later calls reuse it.
     */
    private ServerResponse<Like> getLikesListFromServer() {
        //if service is null then initiate the service.
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }

        String usn = getLikeUSN();
        return service.getLikes(usn);

    }


    /**
     * Two-way merge keyed on uniqueID. Pending local rows and server rows newer than the stored
     * USN are compared by updated date, then written to whichever side is older.
     */
    public void syncLikes() {
        try {
            //always make a local copy in a hashmap with key as unique id of the likes table.
            //1. get local Data list
            List<Like> localItemsList = getlocalLikesList();
            Log.d("Spotlight Log: ", TAG + "> syncLikes > getlocalLikesList " + localItemsList.size());
            HashMap<String, Like> localMap = new HashMap<String, Like>();
            for (Like fg : localItemsList) {
                localMap.put(fg.getUniqueID(), fg);
            }


            //2. get server data list from the cloud, if user has made new changes from another device they will come here.
            ServerResponse<Like> serverResponse = getLikesListFromServer();
            List<Like> serverList = serverResponse.getReturnedData();
            Log.d("Spotlight Log: ", TAG + "> syncLikes > getLikesListFromServer " + serverList.size());
            //make a local copy of server data so that we dont have to follow the sequence.
            HashMap<String, Like> serverMap = new HashMap<String, Like>();
            for (Like fg : serverList) {
                serverMap.put(fg.getUniqueID(), fg);
            }

            //4. list for group to update on the cloud
            List<Like> forserverInsert = new ArrayList<Like>();
            //5. list for group to update in local
            List<Like> forlocalInsert = new ArrayList<Like>();

            // traverse through local, and match cloud with same unique id.
            //and if the cloud is newer then update local, if the cloud doesnt have the data
            // send it to the cloud
            for (Like localcopy : localItemsList) {
                // Removing the match here leaves serverMap with only the server items that have no
                // local pending copy, but the second loop walks serverList, so that loop still
                // sees every server item.
                Like servercopy = serverMap.remove(localcopy.getUniqueID());
                if (servercopy == null) {
                    // if cloud comes empty null, make it to be added to the server
                    forserverInsert.add(localcopy);
                } else {
                    DateTime updateDate = localcopy.getUpdatedDate();
                    DateTime server_updateDate = servercopy.getUpdatedDate();
                    // Server wins only when it is strictly newer, or when only the server has an
                    // updated date. Example: local updated at 10:00 and server at 10:05 sends the
                    // server copy to forlocalInsert. Equal dates, or both dates null, move
                    // nothing.
                    if ((updateDate == null && server_updateDate != null)
                            || (updateDate != null && server_updateDate != null && (server_updateDate.isAfter(updateDate)))) {
                        forlocalInsert.add(servercopy);
                    }
                }
            }

            //traverse for cloud and verify against local.
            //i.e. the ones on cloud but not in local are added to the local list
            // and if the local is newer then it is sent to the cloud
            for (Like serverCopy : serverList) {
                // localMap.remove is what lets a server item with no pending local row fall
                // through to a local insert. It keys on uniqueID, so a later duplicate ID in the
                // local list replaces an earlier one.
                Like localcopy = localMap.remove(serverCopy.getUniqueID());
                if (localcopy == null) {
                    //this data was not in the local database, so add it locally
                    forlocalInsert.add(serverCopy);
                } else {
                    DateTime server_updateDate = serverCopy.getUpdatedDate();
                    DateTime updateDate = localcopy.getUpdatedDate();
                    // This mirrors the first loop. Local wins only when it is strictly newer, or
                    // when only the local copy has a date, so one uniqueID never lands in both
                    // lists. The first clause covers a null server date before isAfter is reached.
                    if ((server_updateDate == null && updateDate != null)
                            || (updateDate != null && updateDate.isAfter(server_updateDate))) {
                        forserverInsert.add(localcopy);
                    }
                }
            }

            if (forlocalInsert.size() > 0)  {
                // Every row from the server is stamped with the server USN before saving, so once
                // that USN is stored locally the row no longer matches the "updateSequenceNumber >
                // usn" query.
                saveLikesLocal(forlocalInsert, serverResponse.getUsn());
                //compute the snippets of any likes that has been added to the reviews.
                computeSnippetForReviews();
            }

            // The USN moves forward only here or in the remote success callback. While it stays
            // put, rows above the old USN, including those just saved locally, are read again as
            // unsynced on the next run.
            if (forserverInsert.size() > 0) {
                //the usn is saved after a successful save on the server.
                saveLikesRemote(forserverInsert, serverResponse.getUsn());
            } else {
                //update in local Usn to the one provided by the server.
                saveLikeUSN(serverResponse.getUsn());
            }


        } catch (RetrofitError rre) {
            throw rre;
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("Spotlight Log: ", TAG + "> syncLikes > Error parsing feed: " + e.toString());
            return; //something went wrong. no need to update the database.
        }
        Log.d("Spotlight Log: ", TAG + "> syncLikes > done");
    }



    /**
     * Mutates the passed objects: each gets the server USN before it is saved.
     */
    private void saveLikesLocal(List<Like> forlocalUpdate, long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveLikesLocal > forlocalUpdate " + forlocalUpdate.size());
        for (Like fg : forlocalUpdate) {

            //not required to set pending here, set just USN from server.
            fg.setUpdateSequenceNumber(usn);
            saveLike(fg);
        }
    }

    private void saveLikesRemote(List<Like> forserverInsert, long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveLikesRemote > forserverInsert " + forserverInsert.size());
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }
        User cu = Settings.getCurrentUser();
        // With no current user nothing is sent and the USN is not advanced, so the pending rows
        // stay pending.
        if (cu!=null) {
            Log.d("Spotlight Log: ", TAG + "> saveLikesRemote> inserting " + forserverInsert.size());
            // The call is asynchronous, so syncLikes returns before this result is known. The USN
            // saved on success is the one from the earlier fetch, not anything taken from the save
            // response.
            service.saveLikes(forserverInsert, new Callback<ServerResponse<Like>>() {
                @Override
                public void success(ServerResponse<Like> updateServerResponse, Response response) {
                    Log.d("Spotlight Log: ", TAG + "> saveLikesRemote> inserted successfully");
                    //the usn that will be updated will be the latest ID which the server has returned.
                    saveLikeUSN(usn);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("Spotlight Log: ", TAG + "> saveLikesRemote> failed " + retrofitError.getMessage());
                    retrofitError.printStackTrace();
                    Crashlytics.logException(retrofitError);
                }
            });
        } else {
            Log.d("Spotlight Log: ", TAG + "> current user is null ");
        }
    }


    /******
     *
     *
     * Subject matter likes
     *
     */


    private boolean subjectMatterLikeExist(SubjectMatterLike like) {
        Log.d("Spotlight Log: ", TAG + "> subjectMatterLikeExist");
        Boolean exists = false;
        Cursor cursor = null;
        try {

            String uniqueID = like.getUniqueID();
            String query = "SELECT * FROM subject_matter_likes WHERE uniqueID=?";
            cursor = sqLiteDatabase.rawQuery(query, new String[]{uniqueID});
            cursor.moveToFirst();
            exists = !cursor.isAfterLast();

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            try {
                if(cursor!=null) {
                    if(!cursor.isClosed()){
                        cursor.close();
                    }
                }
            }catch (Exception ex){}
        }
        return exists;
    }


    /**
     * Same contract as getLikes, reading subject_matter_likes. The created date comes from the
     * likeDate column.
     */
    public List<SubjectMatterLike> getSubjectMatterLikes(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getLikes");
        ArrayList<SubjectMatterLike> likedetails = new ArrayList<SubjectMatterLike>();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM subject_matter_likes WHERE updateSequenceNumber >?", new String[]{usn});
            if (cursor.moveToFirst()) { //note, move to first
                do {
                    SubjectMatterLike like = new SubjectMatterLike();
                    like.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    like.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_Id")));
                    String lastSyncdatetime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                    like.setLastsynchedtime(CommonStuff.parseDateTime(lastSyncdatetime));

                    like.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));

                    String comDate = cursor.getString(cursor.getColumnIndex("likeDate"));
                    String updateddate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                    like.setCreatedDate(CommonStuff.parseDateTime(comDate));
                    like.setUpdatedDate(CommonStuff.parseDateTime(updateddate));


                    like.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                    like.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    like.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    likedetails.add(like);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Like Data is empty!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            try {
                if(cursor!=null) {
                    if(!cursor.isClosed()){
                        cursor.close();
                    }
                }
            }catch (Exception ex){}
        }
        return likedetails;
    }


    public List<SubjectMatterLike> getUnsycnedSubjectMatterLikesList() {
        String usn = getSubjectMatterLikeUSN();
        return getSubjectMatterLikes(usn);
    }


    private List<SubjectMatterLike> getlocalSubjectMatterLikesList() {
        //should return data from local sqlite that is pending to be sync with the cloud
        return getUnsycnedSubjectMatterLikesList();
    }


    private ServerResponse<SubjectMatterLike> getSubjectMatterLikesListFromServer() {
        //if service is null then initiate the service.
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }

        String usn = getSubjectMatterLikeUSN();
        return service.getSubjectMatterLikes(usn);

    }


    /**
     * Same merge as syncLikes for subject matter likes, without the snippet step after local
     * saves.
     */
    public void syncSubjectMatterLikes() {
        try {
            //always make a local copy in a hashmap with key as unique id of the subject matter likes table.
            //1. get local Data list
            List<SubjectMatterLike> localItemsList = getlocalSubjectMatterLikesList();
            Log.d("Spotlight Log: ", TAG + "> syncLikes > getlocalLikesList " + localItemsList.size());
            HashMap<String, SubjectMatterLike> localMap = new HashMap<String, SubjectMatterLike>();
            for (SubjectMatterLike fg : localItemsList) {
                localMap.put(fg.getUniqueID(), fg);
            }


            //2. get server data list from the cloud, if user has made new changes from another device they will come here.
            ServerResponse<SubjectMatterLike> serverResponse = getSubjectMatterLikesListFromServer();
            List<SubjectMatterLike> serverList = serverResponse.getReturnedData();
            Log.d("Spotlight Log: ", TAG + "> syncLikes > getLikesListFromServer " + serverList.size());
            //make a local copy of server data so that we dont have to follow the sequence.
            HashMap<String, SubjectMatterLike> serverMap = new HashMap<String, SubjectMatterLike>();
            for (SubjectMatterLike fg : serverList) {
                serverMap.put(fg.getUniqueID(), fg);
            }

            //4. list for group to update on the cloud
            List<SubjectMatterLike> forserverInsert = new ArrayList<SubjectMatterLike>();
            //5. list for group to update in local
            List<SubjectMatterLike> forlocalInsert = new ArrayList<SubjectMatterLike>();

            // traverse through local, and match cloud with same unique id.
            //and if the cloud is newer then update local, if the cloud doesnt have the data
            // send it to the cloud
            for (SubjectMatterLike localcopy : localItemsList) {
                // Same rule as syncLikes: removing the match leaves serverMap holding only
                // unmatched server items, and the second loop walks serverList regardless.
                SubjectMatterLike servercopy = serverMap.remove(localcopy.getUniqueID());
                if (servercopy == null) {
                    // if cloud comes empty null, make it to be added to the server
                    forserverInsert.add(localcopy);
                } else {
                    DateTime updateDate = localcopy.getUpdatedDate();
                    DateTime server_updateDate = servercopy.getUpdatedDate();
                    // Server copy replaces the local one only when it is strictly newer, or when
                    // only the server has a date. Equal or both-null dates are left alone.
                    if ((updateDate == null && server_updateDate != null)
                            || (updateDate != null && server_updateDate != null && (server_updateDate.isAfter(updateDate)))) {
                        forlocalInsert.add(servercopy);
                    }
                }
            }

            //traverse for cloud and verify against local.
            //i.e. the ones on cloud but not in local are added to the local list
            // and if the local is newer then it is sent to the cloud
            for (SubjectMatterLike serverCopy : serverList) {
                SubjectMatterLike localcopy = localMap.remove(serverCopy.getUniqueID());
                if (localcopy == null) {
                    //this data was not in the local database, so add it locally
                    forlocalInsert.add(serverCopy);
                } else {
                    DateTime server_updateDate = serverCopy.getUpdatedDate();
                    DateTime updateDate = localcopy.getUpdatedDate();
                    // Local copy is pushed only when it is strictly newer, or when only the local
                    // copy has a date. This is the inverse of the first loop, so no item ends up
                    // in both lists.
                    if ((server_updateDate == null && updateDate != null)
                            || (updateDate != null && updateDate.isAfter(server_updateDate))) {
                        forserverInsert.add(localcopy);
                    }
                }
            }

            if (forlocalInsert.size() > 0) {
                saveSubjectMatterLikesLocal(forlocalInsert, serverResponse.getUsn());
            }

            // The USN is advanced right away only when there is nothing to push. Otherwise it
            // waits for the remote success callback.
            if (forserverInsert.size() > 0) {
                //the usn is saved after a successful save on the server.
                saveSubjectMatterLikesRemote(forserverInsert, serverResponse.getUsn());
            } else {
                //update in local Usn to the one provided by the server.
                saveSubjectMatterLikeUSN(serverResponse.getUsn());
            }


        } catch (RetrofitError rre) {
            throw rre;
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("Spotlight Log: ", TAG + "> syncLikes > Error parsing feed: " + e.toString());
            return; //something went wrong. no need to update the database.
        }
        Log.d("Spotlight Log: ", TAG + "> syncLikes > done");
    }



    /**
     * Sets the server USN on each object before saving it, as saveLikesLocal does.
     */
    private void saveSubjectMatterLikesLocal(List<SubjectMatterLike> forlocalUpdate, long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveLikesLocal > forlocalUpdate " + forlocalUpdate.size());
        for (SubjectMatterLike fg : forlocalUpdate) {

            //not required to set pending here, set just USN from server.
            fg.setUpdateSequenceNumber(usn);
            saveSubjectMatterLike(fg);
        }
    }




    public void saveSubjectMatterLike(SubjectMatterLike like) {


        ContentValues newData = new ContentValues();
        newData.put("uniqueID", like.getUniqueID());
        newData.put("subject_matter_Id", like.getSubject_matter_uniqueid());

        DateTime createddate = like.getCreatedDate();
        DateTime updateDate = like.getUpdatedDate();
        // Dates are stored as text with milliseconds and a colon-separated offset, for example
        // 14:03:07.250+01:00 after the date part. The getters read them back through
        // CommonStuff.parseDateTime.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        // A null date is left out of the values, so an update keeps the column's existing content
        // and an insert leaves it to the table default.
        if (createddate != null) {
            newData.put("likeDate", createddate.toString(dtf));
        }
        if (updateDate != null) {
            newData.put("updatedDate", updateDate.toString(dtf));
        }
        newData.put("created_by_user_id", like.getCreated_by_user_id());
        newData.put("updated_by_user_id", like.getUpdated_by_user_id());
        newData.put("updateSequenceNumber", Long.valueOf(like.getUpdateSequenceNumber()));
        newData.put("pending", Integer.valueOf(like.getSync_state()));
        newData.put("gps_location", like.getGps_location());

        // Update-or-insert is decided by a separate lookup on uniqueID. If that lookup throws, it
        // reports false and an insert is attempted.
        if (subjectMatterLikeExist(like)) {


            this.update(SUBJECT_MATTER_LIKES_URI, newData, "uniqueID=?", new String[]{like.getUniqueID()});
        } else {
            this.insert(SUBJECT_MATTER_LIKES_URI, newData);
        }
    }



    private void saveSubjectMatterLikesRemote(List<SubjectMatterLike> forserverInsert, long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveLikesRemote > forserverInsert " + forserverInsert.size());
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }
        User cu = Settings.getCurrentUser();
        if (cu!=null) {
            Log.d("Spotlight Log: ", TAG + "> saveLikesRemote> inserting " + forserverInsert.size());
            // Asynchronous. On success it stores the USN captured from the earlier fetch, and on
            // failure it stores nothing, so the rows are retried.
            service.saveSubjectMatterLikes(forserverInsert, new Callback<ServerResponse<SubjectMatterLike>>() {
                @Override
                public void success(ServerResponse<SubjectMatterLike> updateServerResponse, Response response) {
                    Log.d("Spotlight Log: ", TAG + "> saveLikesRemote> inserted successfully");
                    //the usn that will be updated will be the latest ID which the server has returned.
                    saveSubjectMatterLikeUSN(usn);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("Spotlight Log: ", TAG + "> saveLikesRemote> failed " + retrofitError.getMessage());
                    retrofitError.printStackTrace();
                    Crashlytics.logException(retrofitError);
                }
            });
        } else {
            Log.d("Spotlight Log: ", TAG + "> current user is null ");
        }
    }

    /*
     * Content provider that stores review requests in the local SQLite database and keeps them in step
     * with the server through update sequence numbers (USNs).
     */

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


                    ReviewRequestUser requestUser = new ReviewRequestUser();


                    requestUser.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    requestUser.setReviewRequestID(cursor.getString(cursor.getColumnIndex("reviewRequestID")));
                    // The user ID is read from the _id column.
                    requestUser.setUserID(cursor.getString(cursor.getColumnIndex("_id")));


                    String createdDate =  cursor.getString(cursor.getColumnIndex("createdDate"));
                    String updatedDate =  cursor.getString(cursor.getColumnIndex("updatedDate"));


                    requestUser.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    requestUser.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));


                    requestUser.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    requestUser.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));


                    requestUser.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));


                    list.add(requestUser);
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
                public void success(ServerResponse<ReviewRequest> updateServerResponse, Response response) {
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

    /*
     * Holds the local SQLite reads, the two-way sync of review-request categories and the submission
     * of a user's review. The context and database fields must be set before any of these methods run,
     * since none of them checks for null.
     */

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
                    CategoryForReviewRequest requestCategory = new CategoryForReviewRequest();
                    requestCategory.setUniqueID(c.getString(c.getColumnIndex("uniqueID")));
                    requestCategory.setRequest_uniqueid(c.getString(c.getColumnIndex("reviewRequestID")));
                    requestCategory.setCategory_uniqueid(c.getString(c.getColumnIndex("categoryID")));
                    requestCategory.setTitle(c.getString(c.getColumnIndex("title")));
                    requestCategory.setAlias(c.getString(c.getColumnIndex("alias")));
                    requestCategory.setParent_category_uniqueID(c.getString(c.getColumnIndex("parent_category_id")));
                    requestCategory.setCategory_type(c.getInt(c.getColumnIndex("category_type")));
                    String createdDateStr = c.getString(c.getColumnIndex("createdDate"));
                    String updatedDateStr = c.getString(c.getColumnIndex("updatedDate"));
                    DateTime createdDate = CommonStuff.parseDateTime(createdDateStr);
                    DateTime updatedDate = CommonStuff.parseDateTime(updatedDateStr);
                    requestCategory.setCreatedDate(createdDate);
                    requestCategory.setUpdatedDate(updatedDate);
                    requestCategory.setCreated_by_user_id(c.getString(c.getColumnIndex("created_by_user_id")));
                    requestCategory.setUpdated_by_user_id(c.getString(c.getColumnIndex("updated_by_user_id")));
                    requestCategory.setUpdateSequenceNumber(c.getInt(c.getColumnIndex("usn")));
                    list.add(requestCategory);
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

    /**
     * The service is created lazily and shared with the other server calls in this class.
     */
    private ServerResponse<CategoryForReviewRequest> getMyReviewRequestsCategoriesListFromServer() {
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }
        String lastSeenUpdateSequenceNumber = getCatRequestReviewUSN();
        return service.getRRCategories(lastSeenUpdateSequenceNumber);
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
            public void success(ServerResponse<CategoryForReviewRequest> updateServerResponse, Response response) {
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
                    String supdateDate = c.getString(c.getColumnIndex("updatedDate"));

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

    /*
     * This ContentProvider also runs the two-way sync of subject matters and their phone numbers
     * against the server. sqLiteDatabase must be open before any of these methods is called.
     */

    public List<SubjectMatter> getSubjectMatters()
    {
        Log.d("Spotlight Log: ", TAG + "> getSubjectMatters");

        List<SubjectMatter> ret = new ArrayList<>();
        Cursor cursor = null;
        try {

            cursor = sqLiteDatabase.rawQuery("SELECT * FROM subject_matters", new String[]{});
            if (cursor.moveToFirst()) {
                do {
                    SubjectMatter item = new SubjectMatter();
                    item.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                    item.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    item.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                    // Each subject matter runs its own phone number lookup, so reading N rows also
                    // runs N further queries.
                    item.setPhoneNumberList(getSubjectMatterNumbersByID(item.getUniqueID()));
                    // isBusiness is stored as an integer. Only 1 reads as true, and any other
                    // value reads as false.
                    int temp = cursor.getInt(cursor.getColumnIndex("isBusiness"));
                    item.setIsBusiness((temp == 1));
                    item.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                    item.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                    item.setVideo(cursor.getString(cursor.getColumnIndex("video")));
                    item.setTitle(cursor.getString(cursor.getColumnIndex("title")));

                    item.setNic(cursor.getString(cursor.getColumnIndex("nic")));
                    item.setMapTooltip(cursor.getString(cursor.getColumnIndex("mapTooltip")));
                    item.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    item.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    item.setnExtras(cursor.getString(cursor.getColumnIndex("nExtras")));
                    item.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoURL")));

                    item.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    item.setDescription( cursor.getString(cursor.getColumnIndex("description")));


                    item.setLocal( cursor.getString(cursor.getColumnIndex("local")));
                    item.setEmail( cursor.getString(cursor.getColumnIndex("email")));
                    item.setLinkedIn( cursor.getString(cursor.getColumnIndex("linkedInURL")));

                    item.setFacebookpage( cursor.getString(cursor.getColumnIndex("facebookURL")));
                    item.setInstagram( cursor.getString(cursor.getColumnIndex("instagram")));
                    item.setTwitter( cursor.getString(cursor.getColumnIndex("twitter")));

                    item.setAll_five_star(cursor.getInt(cursor.getColumnIndex("all_five_star")));
                    item.setAll_four_star(cursor.getInt(cursor.getColumnIndex("all_four_star")));
                    item.setAll_three_star(cursor.getInt(cursor.getColumnIndex("all_three_star")));
                    item.setAll_two_star(cursor.getInt(cursor.getColumnIndex("all_two_star")));
                    item.setAll_one_star(cursor.getInt(cursor.getColumnIndex("all_one_star")));

                    // convert dates
                    String createddate = cursor.getString(cursor.getColumnIndex("createdDate"));
                    // This value comes from the updated_by_user_id column. Whatever it holds is
                    // parsed into the date that sync compares.
                    String updateDate = cursor.getString(cursor.getColumnIndex("updated_by_user_id"));

                    // Both strings go through CommonStuff.parseDateTime. A null result leaves the
                    // item with no date, which the sync rules treat as older than any dated copy.
                    DateTime dtCreated = CommonStuff.parseDateTime(createddate);
                    DateTime dtUpdated = CommonStuff.parseDateTime(updateDate);
                    item.setUpdatedDate(dtUpdated);
                    item.setCreatedDate(dtCreated);

                    item.setCreated_by_user_id( cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    item.setUpdated_by_user_id( cursor.getString(cursor.getColumnIndex("updated_by_user_id")));

                    // The sequence number is read with getInt even though saving stamps it from a
                    // long USN.
                    item.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                    item.setGps_location( cursor.getString(cursor.getColumnIndex("gps_location")));
                    item.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));

                    ret.add(item);

                } while (cursor.moveToNext());
            } else
                Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
        }
        catch (Exception ex)
        {
            // Any failure, including a column missing from the row (getColumnIndex gives -1), ends
            // the read early. Items read before it are still returned, so callers can get a
            // partial list.
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        finally
        {
            try
            {
                if (cursor!=null && !cursor.isClosed()) cursor.close();
            }
            catch (Exception ex){}
        }
        return ret;
    }

    public List<SubjectMatter> getUnsycnedSubjectMatterList()
    {
        // The local list and the server request both use this stored USN, so both sides report
        // changes since the same point.
        String usn=getSubjectMatterUSN();
        return getSubjectMatters(usn);
    }

    private List<SubjectMatter> getlocalSubjectMattersList()
    {
        return getUnsycnedSubjectMatterList();
    }
    private ServerResponse<SubjectMatter> getSubjectMattersListFromServer()
    {
        // The server interface is created on first use and then reused by later calls on this
        // provider.
        if (service==null) service = CommonStuff.startServerInterface();
        String usn= getSubjectMatterUSN();

        return service.getSubjectMatters(usn);
    }

    public void syncSubjectMatters()
    {
        //does 2 way sync
        try {

            List<SubjectMatter> localItemsList = getlocalSubjectMattersList();
            Log.d("Spotlight Log: ", TAG + "> syncSubjectMatters > getlocalSubjectMattersList " + Integer.toString(localItemsList.size()));


            HashMap<String, SubjectMatter> localMap = new HashMap<>();
            // Items are keyed by uniqueID. If an ID appears twice, the map keeps only the last
            // item, while the loops below still see both.
            for (SubjectMatter fg : localItemsList) localMap.put(fg.getUniqueID(), fg);

            ServerResponse<SubjectMatter> serverResponse = getSubjectMattersListFromServer();
            List<SubjectMatter> serverList = serverResponse.getReturnedData();

            Log.d("Spotlight Log: ", TAG + "> syncSubjectMatters > getSubjectMattersListFromServer " + Integer.toString(serverList.size()));

            HashMap<String, SubjectMatter> serverMap = new HashMap<>();
            for (SubjectMatter fg : serverList) serverMap.put(fg.getUniqueID(), fg);


            final List<SubjectMatter> forserverInsert = new ArrayList<>();
            List<SubjectMatter> forlocalInsert = new ArrayList<>();

            for (SubjectMatter localcopy : localItemsList) {
                // Items present on both sides leave the server map here, but the second pass walks
                // the full server list, so every shared item is compared twice: once where the
                // server copy wins, once where the local copy wins.
                SubjectMatter servercopy = serverMap.remove(localcopy.getUniqueID());
                if (servercopy == null) forserverInsert.add(localcopy);
                else {
                    DateTime updateDate = localcopy.getUpdatedDate();
                    DateTime server_updateDate = servercopy.getUpdatedDate();

                    // The server copy wins only when its date is strictly later, or when only the
                    // server has a date. Equal dates, or both dates null, leave the item out of
                    // both lists.
                    if ((updateDate == null && server_updateDate != null) ||
                            (updateDate != null && server_updateDate != null && server_updateDate.isAfter(updateDate))) {
                        //set the server version to the local one
                        forlocalInsert.add(servercopy);
                    }
                }
            }

            for (SubjectMatter serverCopy : serverList) {
                SubjectMatter localcopy = localMap.remove(serverCopy.getUniqueID());
                if (localcopy == null) forlocalInsert.add(serverCopy);
                else {
                    DateTime server_updateDate = serverCopy.getUpdatedDate();
                    DateTime updateDate = localcopy.getUpdatedDate();

                    // The mirror rule: the local copy is pushed only when it is strictly later, or
                    // when only the local side has a date. Joda's isAfter(null) compares against
                    // the current time, but a null server date is already caught by the first
                    // clause.
                    if ((server_updateDate == null && updateDate != null) ||
                            (updateDate != null && updateDate.isAfter(server_updateDate))) {
                        //set the local version to the server one
                        forserverInsert.add(localcopy);
                    }
                }
            }

            if (forlocalInsert.size()>0) {
                saveSubjectMattersLocal(forlocalInsert,serverResponse.getUsn());
            }

            // The stored USN moves forward at once only when nothing has to be pushed. Otherwise
            // it moves in the push callback, so a failed or skipped push leaves the old USN and
            // the same changes are fetched again next run.
            if (forserverInsert.size()>0) {
                saveSubjectMattersRemote(forserverInsert, serverResponse.getUsn());
            }
            else
            {
                // This runs after the local saves, so a save that throws partway skips this call
                // and keeps the old USN.
                saveSubjectMatterUSN(serverResponse.getUsn());
            }
        }
        catch(RetrofitError e) {
            throw e;
        }
        catch (Exception ex)
        {
            Crashlytics.logException(ex);
            Log.e("Spotlight Log: ", TAG+"> syncSubjectMatters > Error parsing feed: " + ex.toString());
            return;
        }
        Log.d("Spotlight Log: ", TAG+"> syncSubjectMatters > done");

    }

    private void saveSubjectMattersLocal(List<SubjectMatter> forlocalUpdate, long usn)
    {
        Log.d("Spotlight Log: ", TAG+"> To update on Server > saveSubjectMattersLocal > forlocalUpdate " + Integer.toString(forlocalUpdate.size()));
        for (SubjectMatter fg:forlocalUpdate)
        {
            // Local rows are stamped with the server's USN before saving. Once that USN is stored,
            // a query for rows above it no longer returns them as unsynced.
            fg.setUpdateSequenceNumber(usn);
            saveSubjectMatter(fg);
        }
    }

    private void saveSubjectMattersRemote(List<SubjectMatter> forserverInsert, final long usn)
    {
        Log.d("Spotlight Log: ", TAG+"> To update on Server > saveCategoriesRemote > forserverInsert " + Integer.toString(forserverInsert.size()));
        if (service==null) service = CommonStuff.startServerInterface();
        User cu=Settings.getCurrentUser();
        // Without a current user the push is skipped and the USN stays unchanged, so these local
        // changes are offered again on the next sync.
        if (cu!=null) {
            Log.d("Spotlight Log: ", TAG + "> saveCategoriesRemote> inserting " + Integer.toString(forserverInsert.size()));
            service.saveSubjectMatters(forserverInsert, new Callback<ServerResponse<SubjectMatter>>() {
                @Override
                public void success(ServerResponse<SubjectMatter> updateServerResponse, Response response) {
                    Log.d("Spotlight Log: ", TAG + "> saveSubjectMattersRemote> inserted successfully");

                    //Callback method is asynchronous
                    saveSubjectMatterUSN(usn);

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("Spotlight Log: ", TAG + "> saveSubjectMattersRemote> failed " + retrofitError.getMessage());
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


    public List<PhoneNumber> getAllSubjectMatterNumbers(String usn)
    {
        Log.d("Spotlight Log: ", TAG + "> getAllSubjectMatterNumbers");

        List<PhoneNumber> ret = new ArrayList<>();
        Cursor cursor = null;
        try {

            // Only rows with a sequence number above the stored one count as unsynced. For
            // example, with a stored USN of 40, rows stamped 40 are skipped and rows stamped 41
            // are returned. The comparison runs on the column's stored values against a string
            // argument.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM subject_matter_numbers WHERE updateSequenceNumber>?", new String[]{usn});

            if (cursor.moveToFirst()) {
                do {
                    PhoneNumber item = new PhoneNumber();

                    item.setTelephonenumber(cursor.getString(cursor.getColumnIndex("telephonenumber")));
                    item.setPhonetype(cursor.getString(cursor.getColumnIndex("typeOfNumber")));

                    item.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    item.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));

                    // convert dates
                    String createddate = cursor.getString(cursor.getColumnIndex("createdDate"));
                    String updateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));

                    DateTime dtCreated = CommonStuff.parseDateTime(createddate);
                    DateTime dtUpdated = CommonStuff.parseDateTime(updateDate);
                    item.setUpdatedDate(dtUpdated);
                    item.setCreatedDate(dtCreated);

                    item.setCreated_by_user_id( cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    item.setUpdated_by_user_id( cursor.getString(cursor.getColumnIndex("updated_by_user_id")));

                    item.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                    item.setGps_location( cursor.getString(cursor.getColumnIndex("gps_location")));
                    item.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                    ret.add(item);


                } while (cursor.moveToNext());
            } else
                Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        finally
        {
            try
            {
                if (cursor!=null && !cursor.isClosed()) cursor.close();
            }
            catch (Exception ex){}
        }
        return ret;
    }

    public List<PhoneNumber> getUnsycnedPhoneNumberList()
    {
        String usn=getSubjectMatterNumberUSN();
        return getAllSubjectMatterNumbers(usn);
    }


    private List<PhoneNumber> getlocalPhoneNumbersList()
    {
        return getUnsycnedPhoneNumberList();
    }

    private ServerResponse<PhoneNumber> getPhoneNumbersListFromServer()
    {
        if (service==null) service = CommonStuff.startServerInterface();
        String usn= getSubjectMatterNumberUSN();
        return service.getSubjectMattersNumber(usn);
    }

    /**
     * This follows the same two-way rules as syncSubjectMatters, but it uses the phone-number USN,
     * so the two syncs advance independently.
     */
    public void syncPhoneNumbers()
    {
        //does 2 way sync
        try {

            List<PhoneNumber> localItemsList = getlocalPhoneNumbersList();
            Log.d("Spotlight Log: ", TAG + "> syncPhoneNumbers > getlocalSubjectMattersList " + Integer.toString(localItemsList.size()));


            HashMap<String, PhoneNumber> localMap = new HashMap<>();
            for (PhoneNumber fg : localItemsList) localMap.put(fg.getUniqueID(), fg);

            ServerResponse<PhoneNumber> serverResponse = getPhoneNumbersListFromServer();
            List<PhoneNumber> serverList = serverResponse.getReturnedData();

            Log.d("Spotlight Log: ", TAG + "> syncSubjectMatters > getPhoneNumbersListFromServer " + Integer.toString(serverList.size()));


            HashMap<String, PhoneNumber> serverMap = new HashMap<>();
            for (PhoneNumber fg : serverList) serverMap.put(fg.getUniqueID(), fg);


            List<PhoneNumber> forserverInsert = new ArrayList<>();
            List<PhoneNumber> forlocalInsert = new ArrayList<>();

            for (PhoneNumber localcopy : localItemsList) {
                PhoneNumber servercopy = serverMap.remove(localcopy.getUniqueID());
                if (servercopy == null) forserverInsert.add(localcopy);
                else {
                    DateTime updateDate = localcopy.getUpdatedDate();
                    DateTime server_updateDate = servercopy.getUpdatedDate();

                    if ((updateDate == null && server_updateDate != null) ||
                            (updateDate != null && server_updateDate != null && server_updateDate.isAfter(updateDate))) {
                        //set the server version to the local one
                        forlocalInsert.add(servercopy);
                    }
                }
            }

            for (PhoneNumber serverCopy : serverList) {
                PhoneNumber localcopy = localMap.remove(serverCopy.getUniqueID());
                if (localcopy == null) forlocalInsert.add(serverCopy);
                else {
                    DateTime server_updateDate = serverCopy.getUpdatedDate();
                    DateTime updateDate = localcopy.getUpdatedDate();

                    // The local copy is pushed only when it is strictly later, or when only the
                    // local side has a date.
                    if ((server_updateDate == null && updateDate != null) ||
                            (updateDate != null && updateDate.isAfter(server_updateDate))) {
                        //set the local version to the server one
                        forserverInsert.add(localcopy);
                    }
                }
            }

            if (forlocalInsert.size()>0)
            {
                savePhoneNumbersLocal(forlocalInsert,serverResponse.getUsn());
            }

            // As with subject matters, the phone-number USN moves here only when there is nothing
            // to push. Otherwise it moves in the push's success callback.
            if (forserverInsert.size()>0) {
                savePhoneNumbersRemote(forserverInsert, serverResponse.getUsn());
            }
            else
            {
                saveSubjectMatterNumberUSN(serverResponse.getUsn());
            }
        }
        catch(RetrofitError e)
        {
            throw e;
        }
        catch (Exception ex)
        {
            Crashlytics.logException(ex);
            Log.e("Spotlight Log: ", TAG+"> syncSubjectMatters > Error parsing feed: " + ex.toString());
            return;
        }
        Log.d("Spotlight Log: ", TAG+"> syncSubjectMatters > done");
    }


    private void savePhoneNumbersLocal(List<PhoneNumber> forlocalUpdate, long usn)
    {
        Log.d("Spotlight Log: ", TAG+"> To update on Server > saveSubjectMattersLocal > forlocalUpdate " + Integer.toString(forlocalUpdate.size()));
        for (PhoneNumber fg:forlocalUpdate)
        {
            // Rows are stamped with the server USN so they fall out of the next
            // "updateSequenceNumber > USN" query once that USN is stored.
            fg.setUpdateSequenceNumber(usn);
            saveSubjectMatterNumber(fg);
        }
    }

    private void savePhoneNumbersRemote(List<PhoneNumber> forserverInsert, final long usn)
    {
        Log.d("Spotlight Log: ", TAG+"> To update on Server > savePhoneNumbersRemote > forserverInsert " + Integer.toString(forserverInsert.size()));
        if (service==null) service = CommonStuff.startServerInterface();
        User cu=Settings.getCurrentUser();
        if (cu!=null) {
            Log.d("Spotlight Log: ", TAG + "> savePhoneNumbersRemote> inserting " + Integer.toString(forserverInsert.size()));
            service.saveSubjectMattersNumber(forserverInsert, new Callback<ServerResponse<PhoneNumber>>() {
                @Override
                public void success(ServerResponse<PhoneNumber> updateServerResponse, Response response) {
                    Log.d("Spotlight Log: ", TAG + "> savePhoneNumbersRemote> inserted successfully");

                    //Callback method is asynchronous
                    saveSubjectMatterNumberUSN(usn);
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("Spotlight Log: ", TAG + "> savePhoneNumbersRemote> failed " + retrofitError.getMessage());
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


    public void saveTMReviewRequest(ReviewRequest reviewRequest)
    {
        // ZZ prints the offset with a colon, as in "+01:00", after the milliseconds.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        ContentValues values = new ContentValues();

        values.put("uniqueID", reviewRequest.getUniqueID());
        values.put("reviewRequestText", reviewRequest.getReviewRequestText());
        values.put("subject_matter_user_id", reviewRequest.getSubject_matter_uniqueid());
        values.put("userID", reviewRequest.getCreated_by_user_id());


        values.put("created_by_user_id", reviewRequest.getCreated_by_user_id());
        values.put("updated_by_user_id", reviewRequest.getUpdated_by_user_id());
        values.put("createdDate", dtf.print(reviewRequest.getCreatedDate()));
        values.put("updatedDate", dtf.print(reviewRequest.getUpdatedDate()));

        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        values.put("serviced", Boolean.valueOf(reviewRequest.getServiced()));

        // The categories are saved before the request row and outside the try, so an exception
        // there skips saving the row and reaches the caller.
        saveCategoriesForReviewRequest(reviewRequest);
        try {


            // An existing uniqueID is updated in place and a new one is inserted, so saving the
            // same request twice keeps one row.
            boolean isUpdate = isTMReviewRequestAlreadyInDB(reviewRequest);
            boolean res = true;

                if (isUpdate)
                {

                    long i = sqLiteDatabase.update("reviewRequestsTM", values,
                            "uniqueID=? " ,
                            new String[]{String.valueOf(reviewRequest.getUniqueID())});
                    if (i<=-1) res=false;

                }
                else
                {

                    // insertOrThrow throws on a failed insert, and the catch below logs it.
                    long i = sqLiteDatabase.insertOrThrow("reviewRequestsTM", "_id", values);
                    if (i<=-1) res=false;

                }


            if (!res) Log.d("Spotlight Log: ", TAG + "failed to update");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        Log.d("Spotlight Log: ", TAG + "> saveTMReviewRequest");
    }

    /*
     * Provider that reads the app's SQLite tables into model objects and reconciles review categories
     * and reviews with the server through a stored update sequence number (USN).
     */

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
                public void success(ServerResponse<CategoryReview> updateServerResponse, Response response) {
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

        return getUnsycnedReviewList();
    }

    public List<Review> getUnsycnedReviewList() {
        String usn = getReviewUSN();
        return getAllReviewsForUSN(usn);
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



                    review.setSync_state(rawQuery.getInt(rawQuery.getColumnIndex("pending")));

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
                    String sUpdatedDate = c.getString(c.getColumnIndex("updatedDate"));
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

    /*
     * Content provider that mirrors sync models into local SQLite tables. Each save method is an
     * upsert: it checks whether a matching row exists, then calls this provider's own update or insert
     * with the table's URI.
     */

  public static Uri SUBJECT_MATTER_PHONE_NUMBER_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "subject_matter_numbers");

  public static Uri REVIEWS_CATEGORY_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "reviews_categories");

  public static Uri REVIEWS_REQUEST_CATEGORY_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "reviewRequestsCategories");

  /**
   * Returns true only when a reviewRequestsFM row has this uniqueID. Any query error is logged and
   * reported as false.
   */
  private boolean isFMReviewRequestAlreadyInDB(ReviewRequest rr) {

    Cursor item = null;
    boolean res = false;
    try {
      item = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsFM WHERE uniqueID=? ",new String[]{String.valueOf(rr.getUniqueID())});
      item.moveToFirst();
      // On an empty cursor, moveToFirst leaves the position after the last row, so isAfterLast
      // being true means no row matched.
      res = !item.isAfterLast();
    } catch (Exception ex) {
      ex.printStackTrace();
      Crashlytics.logException(ex);
    } finally {
      try {
        // The cursor is closed in finally so it is released even when the query throws. Errors
        // from close are swallowed so they cannot replace the result.
        if (item != null && !item.isClosed()) {
          item.close();
        }
      }catch (Exception exx){}
    }
    return res;
  }

  /**
   * A request with no category list is skipped. Each category is upserted on its own, so one
   * failure does not undo the others.
   */
  private void saveCategoriesForReviewRequest(ReviewRequest Rrequest) {

    Log.d("Spotlight Log: ",TAG +"> saveCategoriesForReviewRequest");

    if (Rrequest.getCategories() != null) {
      for (CategoryForReviewRequest cat : Rrequest.getCategories()
              ) {

        saveRCategoryForReviewRequest(cat);
      }
    }
  }

  public void saveRCategoryForReviewRequest(CategoryForReviewRequest cat) {
    DateTimeFormatter dtf;
    // The timestamp text has milliseconds and an offset written with a colon, such as
    // ".123+01:00". The same pattern is used in every save method, so stored dates compare and
    // sort alike.
    dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

    ContentValues contentValues = new ContentValues();

    contentValues.put("categoryID", cat.getCategory_uniqueid());
    contentValues.put("reviewRequestID", cat.getRequest_uniqueid());
    contentValues.put("uniqueID", cat.getUniqueID());

    DateTime createddate = cat.getCreatedDate();
    DateTime updateDate = cat.getUpdatedDate();

    // A null date is left out of the values instead of being written as null.
    if (createddate != null)
      contentValues.put("createdDate", createddate.toString(dtf));

    if (updateDate != null)
      contentValues.put("updatedDate", updateDate.toString(dtf));

    contentValues.put("usn", cat.getUpdateSequenceNumber());

    // The existence check can match on the pair, but the update below targets uniqueID only.
    if (categoryExistsForReviewRequest(cat)) {
      update(REVIEWS_REQUEST_CATEGORY_URI, contentValues,
              "uniqueID=?", new String[]{cat.getUniqueID()});
    } else {
      insert(REVIEWS_REQUEST_CATEGORY_URI, contentValues);
    }
  }


  private boolean categoryExistsForReviewRequest(CategoryForReviewRequest cat) {
    Log.d("Spotlight Log: ",TAG +"> categoryExistsForReviewRequest");

    Boolean categorExists = false;
    Cursor category = null;
    try{
      // A link counts as existing if its uniqueID matches, or if the same categoryID and
      // reviewRequestID pair is already stored. So a second link for that pair is never inserted,
      // even under a new uniqueID.
      category = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsCategories WHERE uniqueID=? OR (categoryID=? AND reviewRequestID=?)",new String[]{cat.getUniqueID(),cat.getCategory_uniqueid(),cat.getRequest_uniqueid()});
      category.moveToFirst();
      categorExists = !category.isAfterLast();
    }catch (Exception ex){
      ex.printStackTrace();
      Crashlytics.logException(ex);

    } finally {
      try{if(category!=null&&!category.isClosed()){category.close();}}catch(Exception ex){}
    }
    return categorExists;
  }

  public void saveSubjectMatterNumber(PhoneNumber phoneNumber) {
    Log.d("Spotlight Log: ",TAG +"> saveSubjectMatterNumber");

    DateTimeFormatter dtf = DateTimeFormat.
            forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

    ContentValues contentValues = new ContentValues();

    contentValues.put("telephonenumber", phoneNumber.getTelephonenumber());
    contentValues.put("subject_matter_id", phoneNumber.getSubject_matter_uniqueid());
    contentValues.put("typeOfNumber", phoneNumber.getPhonetype());
    contentValues.put("uniqueID", phoneNumber.getUniqueID());

    DateTime createddate = phoneNumber.getCreatedDate();
    DateTime updateDate = phoneNumber.getUpdatedDate();

    if (createddate != null)
      contentValues.put("createdDate", createddate.toString(dtf));

    if (updateDate != null)
      contentValues.put("updatedDate", updateDate.toString(dtf));

    contentValues.put("updateSequenceNumber", phoneNumber.getUpdateSequenceNumber());

    contentValues.put("gps_location", phoneNumber.getGps_location());

    contentValues.put("created_by_user_id", phoneNumber.getCreated_by_user_id());
    contentValues.put("updated_by_user_id", phoneNumber.getUpdated_by_user_id());
    // The model's sync state goes into the pending column.
    contentValues.put("pending", phoneNumber.getSync_state());

    // A number is matched by telephonenumber plus subject_matter_id, not by uniqueID. The same
    // number for the same subject is therefore updated rather than inserted again.
    if (isExistingNumber(phoneNumber)) {
      update(SUBJECT_MATTER_PHONE_NUMBER_URI, contentValues,
              "uniqueID=?", new String[]{phoneNumber.getUniqueID()});
    } else {
      insert(SUBJECT_MATTER_PHONE_NUMBER_URI, contentValues);

    }
  }


  /**
   * Returns false when no row matches and also when the query throws, and in both cases the caller
   * inserts.
   */
  public Boolean isExistingNumber(PhoneNumber number) {

    Log.d("Spotlight Log: ",TAG +"> isExistingNumber");

    Boolean exist = false;
    Cursor subjectMatterNumber = null;
    try{

      subjectMatterNumber = sqLiteDatabase.rawQuery("SELECT * FROM subject_matter_numbers WHERE telephonenumber=? AND subject_matter_id=?",new String[]{number.getTelephonenumber(),number.getSubject_matter_uniqueid()});
      subjectMatterNumber.moveToFirst();

      exist = !subjectMatterNumber.isAfterLast();
    }catch (Exception ex){
      ex.printStackTrace();
      Crashlytics.logException(ex);
    } finally {
      try {
        if(subjectMatterNumber!=null&&!subjectMatterNumber.isClosed())
          subjectMatterNumber.close();

      }catch(Exception exx){}
    }
    return exist;
  }


  public void saveReview(Review review) {

    Log.d("Spotlight Log: ",TAG +"> updateCategory");

    DateTimeFormatter dtf = DateTimeFormat.
            forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

    ContentValues contentValues = new ContentValues();

    contentValues.put("reviewtext", review.getReviewtext());
    contentValues.put("uniqueID", review.getUniqueID());
    if (review.getTask_end_date() != null)
      contentValues.put("task_end_date", review.getTask_end_date().toString(dtf));
    if (review.getTask_start_date() != null)
      contentValues.put("task_start_date", review.getTask_start_date().toString(dtf));

    contentValues.put("task_no_of_days", review.getTask_no_of_days());
    contentValues.put("stars", review.getStars());


    contentValues.put("path", review.getImageUri());
    // SQLite has no boolean type, so flags are stored as 1 or 0.
    contentValues.put("hasImage", (review.getHasImage() ? 1 : 0));
    contentValues.put("requestID", review.getReviewRequestID());

    contentValues.put("from_request", (review.getIsFromReview() ? 1 : 0));
    contentValues.put("review_rank", review.getReview_rank());
    contentValues.put("subject_matter_id", review.getSubject_matter_uniqueid());

    contentValues.put("edited", review.getEdited());
    contentValues.put("status", review.getStatus());
    contentValues.put("likecount", review.getLikecount());
    contentValues.put("viewcount", review.getViewCount());
    contentValues.put("commentcount", review.getCommentcount());

    // Child rows are written before the review row itself. They are stored even if the review's
    // own insert or update later fails.
    saveCategoriesForReview(review);
    saveCommentsForReview(review);
    saveViewsForReview(review);
    saveLikesForReview(review);


    DateTime createddate = review.getCreatedDate();
    DateTime updateDate = review.getUpdatedDate();

    if (createddate != null)
      contentValues.put("creationDate", createddate.toString(dtf));

    if (updateDate != null)
      contentValues.put("updateDate", updateDate.toString(dtf));

    contentValues.put("created_by_user_id", review.getCreated_by_user_id());
    contentValues.put("updated_by_user_id", review.getUpdated_by_user_id());
    contentValues.put("pending", review.getSync_state());

    contentValues.put("gps_location", review.getGps_location());
    contentValues.put("gps_lat_long", review.getGps_lat_long());
    contentValues.put("gps_full_address", review.getGps_full_address());
    contentValues.put("updateSequenceNumber", review.getUpdateSequenceNumber());

    // A review is matched by uniqueID only.
    if (isReviewExist(review)) {
      update(REVIEWS_URI, contentValues, "uniqueID=?", new String[]{review.getUniqueID()});
    } else {
      insert(REVIEWS_URI, contentValues);

    }
  }

  /**
   * Returns true when a reviews row has this uniqueID. Query errors are logged and give false.
   */
  private boolean isReviewExist(Review review) {

    Log.d("Spotlight Log: ",TAG +"> isReviewExist");

    Boolean exist = false;
    Cursor reviewData = null;
    try{
      reviewData = sqLiteDatabase.rawQuery("SELECT * FROM reviews WHERE uniqueID=?",new String[]{review.getUniqueID()});
      reviewData.moveToFirst();

      exist = !reviewData.isAfterLast();
    }catch (Exception ex){
      ex.printStackTrace();

      Crashlytics.logException(ex);

    } finally {
      try{if(reviewData!=null&&!reviewData.isClosed()){reviewData.close();}}catch (Exception ex){}
    }
    return exist;
  }

  private void saveCommentsForReview(Review review) {
    Log.d("Spotlight Log: ",TAG +"> saveCategoriesForReview");

    if (review.getComments() != null) {
      for (Comment comment : review.getComments()
              ) {

        saveComment(comment);
      }
    }
  }

  /**
   * Upserts a comment by uniqueID. The creation time goes in the commentDate column.
   */
  public void saveComment(Comment comment) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("uniqueID", comment.getUniqueID());
    contentValues.put("review_id", comment.getReview_uniqueid());
    contentValues.put("CommentText", comment.getCommentText());
    DateTime createddate = comment.getCreatedDate();
    DateTime updateDate = comment.getUpdatedDate();
    DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
    if (createddate != null)
      contentValues.put("commentDate", createddate.toString(dtf));

    if (updateDate != null)
      contentValues.put("updatedDate", updateDate.toString(dtf));

    contentValues.put("created_by_user_id", comment.getCreated_by_user_id());
    contentValues.put("updated_by_user_id", comment.getUpdated_by_user_id());

    contentValues.put("updateSequenceNumber", comment.getUpdateSequenceNumber());
    contentValues.put("pending", comment.getSync_state());
    contentValues.put("gps_location", comment.getGps_location());
    contentValues.put("gps_lat_long", comment.getGps_lat_long());
    contentValues.put("gps_full_address", comment.getGps_full_address());

    if (commentExist(comment)) {
      update(COMMENTS_URI, contentValues, "uniqueID=?", new String[]{comment.getUniqueID()});
    } else {
      insert(COMMENTS_URI, contentValues);

    }

  }

  /**
   * Returns true when a comments row has this uniqueID, and false on no match or on a query error.
   */
  private boolean commentExist(Comment comment) {
    Log.d("Spotlight Log: ",TAG +"> commentExist");

    Boolean exist = false;
    Cursor cm = null;
    try{
      cm = sqLiteDatabase.rawQuery("SELECT * FROM comments WHERE uniqueID=?",new String[]{comment.getUniqueID()});
      cm.moveToFirst();
      exist = !cm.isAfterLast();
    }catch(Exception ex){
      ex.printStackTrace();
      Crashlytics.logException(ex);

    } finally {
      try{if(cm!= null&&!cm.isClosed()){cm.close();}}catch (Exception ex){}
    }
    return exist;
  }

  private void saveLikesForReview(Review review) {
    Log.d("Spotlight Log: ",TAG +"> saveLikesForReview");

    if (review.getLikes() != null) {
      for (Like like : review.getLikes()
              ) {

        saveLike(like);
      }
    }
  }

  /**
   * Upserts a like by uniqueID. Null dates are left out of the values.
   */
  public void saveLike(Like like) {

    ContentValues contentValues = new ContentValues();
    contentValues.put("uniqueID", like.getUniqueID());
    contentValues.put("review_id", like.getReview_uniqueid());


    DateTime createddate = like.getCreatedDate();
    DateTime updateDate = like.getUpdatedDate();
    DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

    if (createddate != null)
      contentValues.put("commentDate", createddate.toString(dtf));

    if (updateDate != null)
      contentValues.put("updatedDate", updateDate.toString(dtf));

    contentValues.put("created_by_user_id", like.getCreated_by_user_id());
    contentValues.put("updated_by_user_id", like.getUpdated_by_user_id());

    contentValues.put("updateSequenceNumber", like.getUpdateSequenceNumber());
    contentValues.put("pending", like.getSync_state());
    contentValues.put("gps_location", like.getGps_location());

    if (likeExist(like)) {
      update(LIKES_URI, contentValues, "uniqueID=?", new String[]{like.getUniqueID()});
    } else {
      insert(LIKES_URI, contentValues);

    }

  }


 /* Category assinged to reviews*/

  private void saveCategoriesForReview(Review review) {
    // A review without a category list is skipped.
    Log.d("Spotlight Log: ",TAG +"> saveCategoriesForReview");

    if (review.getCategories() != null) {
      for (CategoryReview cat : review.getCategories()
              ) {

        saveRCategory(cat);
      }
    }
  }

  /**
   * Stores a category assigned to a review. The Categories row is created first, when missing, so
   * the link row that follows has a category to point to.
   */
  public void saveRCategory(CategoryReview cat) {
    DateTimeFormatter dtf;
    dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
    Cursor category;

    // The Categories table is touched only when a title is present. With an empty title, only the
    // link row is written.
    if (!TextUtils.isEmpty(cat.getTitle())) {
      // This lookup is not wrapped in try, so a query error propagates to the caller instead of
      // being reported as "not found".
      category = sqLiteDatabase.rawQuery("SELECT * FROM Categories WHERE uniqueID=?", new String[]{cat.getCategory_uniqueid()});
      category.moveToFirst();
      // add the category itself when it is not stored yet
      if (category.isAfterLast()) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("title", cat.getTitle());
        contentValues.put("alias", cat.getAlias());
        contentValues.put("uniqueID", cat.getCategory_uniqueid());

        DateTime createddate = cat.getCreatedDate();
        DateTime updateDate = cat.getUpdatedDate();

        // A category created here starts as not assigned to a place and with zero reviews.
        contentValues.put("hasBeenAssignedToPlace", 0);

        if (createddate != null)
          contentValues.put("creationDate", createddate.toString(dtf));

        if (updateDate != null)
          contentValues.put("updateDate", updateDate.toString(dtf));

        contentValues.put("updateSequenceNumber", cat.getUpdateSequenceNumber());

        contentValues.put("review_count", 0);

        insert(CATEGORY_URI, contentValues);

      }
      category.close();
    }


    ContentValues contentValues = new ContentValues();

    contentValues.put("category_id", cat.getCategory_uniqueid());
    contentValues.put("review_id", cat.getReview_uniqueid());
    contentValues.put("uniqueID", cat.getUniqueID());

    DateTime createddate = cat.getCreatedDate();
    DateTime updateDate = cat.getUpdatedDate();
    cat.getLastsynchedtime();

    if (createddate != null)
      contentValues.put("createdDate", createddate.toString(dtf));

    if (updateDate != null)
      contentValues.put("updateDate", updateDate.toString(dtf));

    contentValues.put("updateSequenceNumber", cat.getUpdateSequenceNumber());

    contentValues.put("pending", cat.getSync_state());
    contentValues.put("gps_location", cat.getGps_location());

    // This uses the same rule as review requests: a match on uniqueID or on the category_id and
    // review_id pair counts as existing.
    if (categoryExistsForReview(cat)) {
      update(REVIEWS_CATEGORY_URI, contentValues, "uniqueID=?", new String[]{cat.getUniqueID()});
    } else {
      insert(REVIEWS_CATEGORY_URI, contentValues);
    }

  }

  /**
   * Returns false on no match or on a query error, which leads to an insert.
   */
  private boolean categoryExistsForReview(CategoryReview cat) {
    Log.d("Spotlight Log: ",TAG +"> categoryExistsForReview");

    Cursor category = null;
    Boolean categorExists = false;
    try{
      category = sqLiteDatabase.rawQuery("SELECT * FROM reviews_categories WHERE uniqueID=? OR ( category_id=? AND review_id=?)",new String[]{cat.getUniqueID(),cat.getCategory_uniqueid(),cat.getReview_uniqueid()});
      category.moveToFirst();
      categorExists = !category.isAfterLast();
    }catch (Exception ex){
      ex.printStackTrace();
      Crashlytics.logException(ex);

    } finally {
      try {
        if (category != null && !category.isClosed())
          category.close();
      }catch (Exception exx){}
    }
    return categorExists;
  }


 /* End Category assinged to reviews*/


 /* Views */

  private void saveViewsForReview(Review review) {
    // A review without view records is skipped, and each view is saved separately.
    Log.d("Spotlight Log: ",TAG +"> saveViewsForReview");

    if (review.getReviewViews() != null) {
      for (ReviewView reviewView : review.getReviewViews()
              ) {
        saveView(reviewView);
      }
    }
  }

 /* End Views */

    /*
     * Upserts views, subject matters and review snippets into sqLiteDatabase. Each save first looks
     * for a row with the same uniqueID, then updates it or inserts a new one. sqLiteDatabase must be
     * set before any of these methods run.
     */

    public static Uri VIEWS_URI = Uri.withAppendedPath(CONTENT_URI,
            "views");

    /**
     * Records a view of the review held in the cache under reviewKey. Anything there that is not a
     * Review is cast to ReviewSnippet.
     */
    public void saveViewForReview(long reviewKey) {

        Object holdingObject = PCCCommonCache.get(reviewKey);

        String reviewID;
        if (holdingObject instanceof Review) {
            reviewID = ((Review) holdingObject).getUniqueID();
        } else {
            reviewID = ((ReviewSnippet) holdingObject).uniqueID;
        }
        User currentUser = Settings.getCurrentUser();

        try {
            DateTime now = DateTime.now();
            String id = UUID.randomUUID().toString();

            // The new row takes the stored view sequence number plus one, e.g. "41" gives 42. A
            // string that is not a number throws NumberFormatException; the catch below absorbs it
            // and no view is inserted.
            String existingUpdateSequenceNumberStr = getViewUSN();
            Long existingUpdateSequenceNumberInt = Long
                    .parseLong(existingUpdateSequenceNumberStr);
            Long newUpdateSequenceNumber = existingUpdateSequenceNumberInt + 1L;

            ContentValues values = new ContentValues();
            values.put("uniqueID", id);
            values.put("review_id", reviewID);
            // Created and updated dates share the same instant.
            DateTime dt = now;
            DateTime dt3 = now;
            // ZZ prints the zone offset with a colon, such as +01:00. The same pattern is used for
            // every date this class writes.
            DateTimeFormatter parser = DateTimeFormat
                    .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
            if (dt != null) {
                // In the views table the creation date lives in the commentDate column.
                values.put("commentDate", dt.toString(parser));
            }
            if (dt3 != null) {
                values.put("updateDate", dt3.toString(parser));
            }
            values.put("created_by_user_id", currentUser.id);
            values.put("updated_by_user_id", currentUser.id);

            values.put("updateSequenceNumber", newUpdateSequenceNumber);
            // 0 in pending marks the row as not awaiting upload.
            values.put("pending", 0);
            values.put("gps_location", "");
            insert(VIEWS_URI, values);
        } catch (Exception e) {

        }

    }

    /**
     * Writes a view with the fields it already carries, overwriting the row with the same uniqueID
     * if one exists. A null date is left out of values, so an update keeps that column's old
     * value.
     */
    public void saveView(ReviewView reviewView) {

        ContentValues values = new ContentValues();
        values.put("uniqueID", reviewView.getUniqueID());
        values.put("review_id", reviewView.getReview_uniqueid());
        DateTime dt = reviewView.getCreatedDate();
        DateTime dt3 = reviewView.getUpdatedDate();
        DateTimeFormatter parser = DateTimeFormat
                .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        if (dt != null) {
            values.put("commentDate", dt.toString(parser));
        }
        if (dt3 != null) {
            values.put("updateDate", dt3.toString(parser));
        }
        values.put("created_by_user_id", reviewView.getCreated_by_user_id());
        values.put("updated_by_user_id", reviewView.getUpdated_by_user_id());

        values.put("updateSequenceNumber", reviewView.getUpdateSequenceNumber());
        // The sync state is stored in the pending column.
        values.put("pending", reviewView.getSync_state());
        values.put("gps_location", reviewView.getGps_location());

        if (viewExist(reviewView)) {
            update(VIEWS_URI, values, "uniqueID=?",
                    new String[]{reviewView.getUniqueID()});
        } else {
            insert(VIEWS_URI, values);

        }
    }

    /**
     * True only if a views row with this uniqueID exists. An empty result or a query error gives
     * false, which makes saveView insert.
     */
    private boolean viewExist(ReviewView reviewView) {
        Log.d("Spotlight Log: ", TAG + "> viewExist");
        Boolean result = false;
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM views WHERE uniqueID=?";
            cursor = sqLiteDatabase.rawQuery(query,
                    new String[]{reviewView.getUniqueID()});
            // On an empty cursor moveToFirst fails and isAfterLast reports true, so no rows gives
            // false.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Upserts a subject matter by uniqueID, using the same exists-then-update-or-insert order as
     * saveView.
     */
    public void saveSubjectMatter(SubjectMatter subjectMatter) {
        Log.d("Spotlight Log: ", TAG + "> saveSubjectMatter");
        DateTimeFormatter parser = DateTimeFormat
                .forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        ContentValues values = new ContentValues();
        values.put("subjectmattername", subjectMatter.getSubjectmattername());
        values.put("all_five_star", subjectMatter.getAll_five_star());
        values.put("uniqueID", subjectMatter.getUniqueID());
        values.put("photopath", subjectMatter.getPhotopath());
        values.put("created_by_user_id", subjectMatter.getCreated_by_user_id());
        values.put("updated_by_user_id", subjectMatter.getUpdated_by_user_id());
        // The boolean is stored as 1 or 0.
        values.put("isBusiness", subjectMatter.getIsBusiness() ? 1 : 0);
        values.put("ypID", subjectMatter.getYp_id());
        values.put("website", subjectMatter.getWebsite());
        values.put("video", subjectMatter.getVideo());
        values.put("title", subjectMatter.getTitle());
        values.put("nic", subjectMatter.getNic());
        values.put("mapTooltip", subjectMatter.getMapTooltip());
        values.put("longitude", subjectMatter.getLongitude());
        values.put("latitude", subjectMatter.getLatitude());
        values.put("nExtras", subjectMatter.getnExtras());
        values.put("logoURL", subjectMatter.getLogoUrl());
        values.put("address", subjectMatter.getAddress());
        values.put("description", subjectMatter.getDescription());
        values.put("local", subjectMatter.getLocal());
        values.put("email", subjectMatter.getEmail());
        values.put("linkedInURL", subjectMatter.getLinkedIn());
        values.put("facebookURL", subjectMatter.getFacebookpage());
        values.put("instagram", subjectMatter.getInstagram());
        values.put("twitter", subjectMatter.getTwitter());
        values.put("all_four_star", subjectMatter.getAll_four_star());
        values.put("all_three_star", subjectMatter.getAll_three_star());
        values.put("all_two_star", subjectMatter.getAll_two_star());
        values.put("all_one_star", subjectMatter.getAll_one_star());
        DateTime dt = subjectMatter.getCreatedDate();
        DateTime dt2 = subjectMatter.getUpdatedDate();
        // Null dates are omitted rather than written as null. An update then leaves the stored
        // dates unchanged.
        if (dt != null) {
            values.put("createdDate", dt.toString(parser));
        }
        if (dt2 != null) {
            values.put("updatedDate", dt2.toString(parser));
        }

        values.put("gps_location", subjectMatter.getGps_location());
        values.put("gps_full_address", subjectMatter.getGps_full_address());
        values.put("gps_lat_long", subjectMatter.getGps_lat_long());

        values.put("updateSequenceNumber",
                subjectMatter.getUpdateSequenceNumber());

        if (isExistsSubjectMatter(subjectMatter)) {
            update(SUBJECT_MATTER_URI, values,
                    "uniqueID=?",
                    new String[]{subjectMatter.getUniqueID()});
        } else {
            insert(SUBJECT_MATTER_URI, values);

        }
    }

    /**
     * True only if a subject_matters row with this uniqueID exists. An empty result or a query
     * error gives false.
     */
    public boolean isExistsSubjectMatter(SubjectMatter subjectMatter) {
        Log.d("Spotlight Log: ", TAG + "> isExistingNumber");
        Boolean result = false;
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM subject_matters WHERE uniqueID=?";
            cursor = sqLiteDatabase.rawQuery(query,
                    new String[]{subjectMatter.getUniqueID()});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * Builds or refreshes one snippet row per review, keyed by the review's uniqueID. A review
     * drops out of the result unless it has a subject matter, at least one subject matter number,
     * at least one category and a creating user, because those five joins are INNER.
     */
    public void computeSnippetForReviews() {

        // The joins fan out: a review with 2 numbers, 3 categories and 4 likes yields 2 × 3 × 4 =
        // 24 joined rows. That is why every COUNT and GROUP_CONCAT uses DISTINCT; COUNT(DISTINCT
        // l.uniqueID) still reports 4.
        String baseQuery = "SELECT  r.uniqueID AS uniqueID, "
                + "r.reviewtext AS reviewtext, "
                + "r.stars AS stars, "
                + "r.status AS status, "
                + "r.hasImage AS hasImage, "
                + "r.path AS path, "
                + "r.creationDate AS creationDate, "
                + "r.created_by_user_id AS created_by_user_id, "
                + "r.review_rank AS review_rank, "
                + "r.gps_location AS gps_location, "
                + "r.from_request AS from_request, "
                + "r.requestID AS requestID, "
                + "s.subjectmattername AS subject_matter_name, "
                + "s.uniqueID AS subject_matter_id, "
                + "s.photopath AS subject_matter_avatar, "
                + "u.name AS created_by_user_name, "
                + "u.avatarURL AS created_by_user_avatar, "
                + "u.distance_to_current_user AS created_by_user_distance, "
                + "GROUP_CONCAT(DISTINCT sn.telephonenumber) AS subject_matter_numbers, "
                + "GROUP_CONCAT(DISTINCT c.title) AS  reviewCategoriesNames, "
                + "GROUP_CONCAT(DISTINCT c.uniqueID) AS  reviewCategoriesIds, "
                + "COUNT(DISTINCT l.uniqueID) AS likecount, "
                + "CASE WHEN COUNT(DISTINCT l2.uniqueID) > 0"
                + " THEN 1 ELSE 0 END AS has_been_liked_by_current_user, "
                + "COUNT(DISTINCT cm.uniqueID) AS commentcount, "
                + "COUNT(DISTINCT v.uniqueID) AS viewcount "
                + "FROM reviews r "
                + " INNER JOIN subject_matters s  ON r.subject_matter_id= s.uniqueID"
                + " INNER JOIN subject_matter_numbers sn  ON s.uniqueID= sn.subject_matter_id"
                + " INNER JOIN reviews_categories rc  ON r.uniqueID= rc.review_id"
                + " INNER JOIN Categories c  ON rc.category_id= c.uniqueID"
                + " INNER JOIN users u  ON r.created_by_user_id= u._id"
                + " LEFT JOIN comments cm  ON r.uniqueID= cm.review_id"
                + " LEFT JOIN likes l  ON r.uniqueID= l.review_id"
                + " LEFT JOIN likes l2  ON (r.uniqueID= l2.review_id AND l2.created_by_user_id=?)"
                + " LEFT JOIN views v  ON r.uniqueID= v.review_id"
                + " GROUP BY  r.uniqueID, r.reviewtext, r.stars, r.status, r.hasImage, r.path, "
                + "r.creationDate, r.created_by_user_id, r.review_rank, r.gps_location, "
                + "r.requestID, r.from_request, s.subjectmattername, s.uniqueID, s.photopath, "
                + "u.name, u.avatarURL, u.distance_to_current_user";

        Log.d(TAG, baseQuery);
        User user = Settings.getCurrentUser();
        String userId = user.getUniqueID();

        // The single ? is the l2 join filter, so has_been_liked_by_current_user is 1 only if this
        // user has at least one like on the review.
        Cursor cursor = sqLiteDatabase.rawQuery(baseQuery, new String[]{userId});
        try {

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                ContentValues values = new ContentValues();

                // The snippet's uniqueID is the review's uniqueID, so each review maps to at most
                // one snippet.
                String snippetID = cursor.getString(cursor.getColumnIndex("uniqueID"));

                values.put("uniqueID", snippetID);
                values.put("reviewtext", cursor.getString(cursor.getColumnIndex("reviewtext")));
                // Every column is copied as a string, including the counts and flags.
                values.put("stars", cursor.getString(cursor.getColumnIndex("stars")));
                values.put("status", cursor.getString(cursor.getColumnIndex("status")));

                values.put("hasImage", cursor.getString(cursor.getColumnIndex("hasImage")));
                values.put("has_been_liked_by_current_user", cursor.getString(cursor.getColumnIndex("has_been_liked_by_current_user")));
                values.put("path", cursor.getString(cursor.getColumnIndex("path")));
                values.put("created_by_user_id", cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                values.put("review_rank", cursor.getString(cursor.getColumnIndex("review_rank")));
                values.put("gps_location", cursor.getString(cursor.getColumnIndex("gps_location")));
                values.put("creationDate", cursor.getString(cursor.getColumnIndex("creationDate")));
                values.put("subject_matter_name", cursor.getString(cursor.getColumnIndex("subject_matter_name")));
                values.put("subject_matter_id", cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                values.put("subject_matter_avatar", cursor.getString(cursor.getColumnIndex("subject_matter_avatar")));
                values.put("created_by_user_name", cursor.getString(cursor.getColumnIndex("created_by_user_name")));
                values.put("created_by_user_avatar", cursor.getString(cursor.getColumnIndex("created_by_user_avatar")));

                values.put("created_by_user_distance", cursor.getString(cursor.getColumnIndex("created_by_user_distance")));
                // GROUP_CONCAT joins the distinct values with commas.
                values.put("subject_matter_numbers", cursor.getString(cursor.getColumnIndex("subject_matter_numbers")));
                values.put("reviewCategoriesNames", cursor.getString(cursor.getColumnIndex("reviewCategoriesNames")));
                values.put("reviewCategoriesIds", cursor.getString(cursor.getColumnIndex("reviewCategoriesIds")));
                values.put("likecount", cursor.getString(cursor.getColumnIndex("likecount")));
                values.put("commentcount", cursor.getString(cursor.getColumnIndex("commentcount")));
                values.put("viewcount", cursor.getString(cursor.getColumnIndex("viewcount")));
                values.put("requestID", cursor.getString(cursor.getColumnIndex("requestID")));
                values.put("from_request", cursor.getString(cursor.getColumnIndex("from_request")));

                // The list is newest first, so comment1 is always the latest comment and comment2
                // the one before it.
                List<Comment> top2Comments = getLast2CommentsForReview(snippetID);
                DateTimeFormatter parser = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
                if (top2Comments.size() == 1) {
                    Comment firstComment = top2Comments.get(0);
                    User firstCommentUser = getUserFromCache(firstComment.getCreated_by_user_id());

                    values.put("comment1Avatar", firstCommentUser.avatarURL);
                    values.put("comment1Text", firstComment.getCommentText());
                    values.put("comment1UserName", firstCommentUser.name);
                    values.put("comment1Distance", firstCommentUser.getDistance_to_current_user());
                    // With comments present, updateDate is the newest comment's creation time;
                    // with none it falls back to the review's creationDate.
                    values.put("updateDate", parser.print(firstComment.getCreatedDate()));
                } else if (top2Comments.size() == 2) {
                    Comment firstComment = top2Comments.get(0);
                    User firstCommentUser = getUserFromCache(firstComment.getCreated_by_user_id());

                    Comment secondComment = top2Comments.get(1);
                    User secondCommentUser = getUserFromCache(secondComment.getCreated_by_user_id());

                    values.put("comment1Avatar", firstCommentUser.avatarURL);
                    values.put("comment1Text", firstComment.getCommentText());
                    values.put("comment1UserName", firstCommentUser.name);
                    values.put("comment1Distance", firstCommentUser.getDistance_to_current_user());
                    values.put("updateDate", parser.print(firstComment.getCreatedDate()));

                    values.put("comment2Avatar", secondCommentUser.avatarURL);
                    values.put("comment2Text", secondComment.getCommentText());
                    values.put("comment2UserName", secondCommentUser.name);
                    values.put("comment2Distance", secondCommentUser.getDistance_to_current_user());
                } else {
                    values.put("updateDate", cursor.getString(cursor.getColumnIndex("creationDate")));
                }

                // An existing snippet is updated in place, and only the columns put above change.
                if (snippetExistsForReview(snippetID)) {
                    update(REVIEW_SNIPPETS_URI,
                            values,
                            "uniqueID = ? ",
                            new String[]{snippetID});
                } else {
                    insert(REVIEW_SNIPPETS_URI, values);
                }
            } while (cursor.moveToNext());

            // Make sure we close our Cursor when we are done with it
            cursor.close();

            // Observers are notified once, after every row is written, not per row. An empty
            // result notifies nobody.
            ContentResolver resolver = mContext.getContentResolver();
            if (resolver != null) {
                resolver.notifyChange(REVIEW_SNIPPETS_URI, null);
            }
        } else {
            cursor.close();
            Log.w("Spotlight Log: ", "Review does not exist is empty!");
        }
        } finally {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Returns at most the two newest comments for reviewID. On no rows or on any exception the
     * list is empty, never null, which computeSnippetForReviews relies on when it calls size().
     */
    public List<Comment> getLast2CommentsForReview(String reviewID) {

        Log.d("Spotlight Log: ", TAG + "> getLast2CommentsForReview");
        Cursor cursor = null;
        List<Comment> listComments = new ArrayList<Comment>();
        try {
            // LIMIT 2 after ORDER BY commentDate DESC keeps the two latest comments.
            String selectQuery = "SELECT * FROM comments"
                    + " WHERE review_id =? "
                    + "ORDER BY commentDate"
                    + " DESC " + " LIMIT 2";

            cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{reviewID});
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    Comment comment = new Comment();
                    comment.setUniqueID(cursor.getString(cursor
                            .getColumnIndex("uniqueID")));
                    comment.setCommentText(cursor.getString(cursor
                            .getColumnIndex("CommentText")));
                    comment.setReview_uniqueid(cursor.getString(cursor
                            .getColumnIndex("review_id")));

                    String lastSyncTime = cursor.getString(cursor
                            .getColumnIndex("lastSyncTime"));
                    comment.setLastsynchedtime(CommonStuff
                            .parseDateTime(lastSyncTime));
                    comment.setGps_location(cursor.getString(cursor
                            .getColumnIndex("gps_location")));
                    comment.setGps_full_address(cursor
                            .getString(cursor
                                    .getColumnIndex("gps_full_address")));
                    comment.setGps_lat_long(cursor.getString(cursor
                            .getColumnIndex("gps_lat_long")));

                    String commentDate = cursor.getString(cursor
                            .getColumnIndex("commentDate"));
                    String lastModifiedDate = cursor.getString(cursor
                            .getColumnIndex("updatedDate"));
                    comment.setCreatedDate(CommonStuff
                            .parseDateTime(commentDate));
                    comment.setUpdatedDate(CommonStuff
                            .parseDateTime(lastModifiedDate));

                    comment.setUpdated_by_user_id(cursor
                            .getString(cursor
                                    .getColumnIndex("updated_by_user_id")));
                    comment.setCreated_by_user_id(cursor
                            .getString(cursor
                                    .getColumnIndex("created_by_user_id")));

                    // The sequence number is read as an int here.
                    comment.setUpdateSequenceNumber(cursor.getInt(cursor
                            .getColumnIndex("updateSequenceNumber")));

                    // Adding comment to list
                    listComments.add(comment);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Comment Data is empty!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }
        return listComments;
    }

    /**
     * Checks the reviewSnippets table by uniqueID, selecting only _id because just the presence of
     * a row matters. An empty result or a query error gives false, so the caller inserts.
     */
    private boolean snippetExistsForReview(String snippetID) {
        Log.d("Spotlight Log: ", TAG + "> snippetExistsForReview");
        Boolean result = false;
        Cursor cursor = null;
        try {
            String query = "SELECT _id FROM reviewSnippets WHERE uniqueID=? ";
            cursor = sqLiteDatabase.rawQuery(query,
                    new String[]{snippetID});
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {

            }
        }
        return result;
    }

    /*
     * Keeps per-subject-matter, per-category review summaries in step with the reviews held in the
     * local SQLite database.
     */

    /**
     * Returns true when a summary row already exists for this subject matter and category pair.
     * Any query error is logged and yields false, so the caller then inserts instead of updating.
     */
    private boolean isSummaryExist(SubjectMatterCategoryReviewSummary data) {
        Log.d("Spotlight Log: ", TAG + "> isSummaryExist");
        Boolean isCategoryReviewPresent = false;
        Cursor cursor = null;
        try {
            String criteria = "subject_matter_id"
                    + "=? AND "
                    + "category_id"
                    + "=?";
            String[] selectionArgs = new String[]{data.getSubject_matter_uniqueid(),
                    data.getCategory_uniqueid()};
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+
                                    "reviews_categories_subject"
                                    +" WHERE "+criteria
                                  , selectionArgs);
            // moveToFirst on an empty result leaves the cursor after the last row, so isAfterLast
            // being false means at least one row matched.
            cursor.moveToFirst();
            if (cursor.isAfterLast() == false) {
                isCategoryReviewPresent = true;
            }
        } catch(Exception ex){
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
                try {
                    if(cursor!=null&& !cursor.isClosed()){
                        cursor.close();
                    }
                } catch(Exception ex){

                }
        }
        return isCategoryReviewPresent;
    }

    /**
     * Summary rows are written through this provider's own update and insert using this URI, not
     * with direct SQL.
     */
    public static Uri LOADED_SUBJECT_MATTER_REVIEWS_CATEGORY_URI = Uri.withAppendedPath(
            PCCDataContentProvider.CONTENT_URI, "reviews_categories/Categories/subject_matters");


    /**
     * Upserts one summary row keyed by subject matter id and category id. Only the ids, the five
     * star buckets and the last update date are written. Star rating, ratings count, title, alias,
     * name and phone numbers set on the summary are not stored here.
     */
    public void saveSubjectMatterCategoryReviewSummary(SubjectMatterCategoryReviewSummary data) {
        Log.d("Spotlight Log: ", TAG + "> saveSubjectMatterCategoryReviewSummary");
        // Produces milliseconds plus an offset written with a colon, such as +01:00.
        DateTimeFormatter frmt1 = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        ContentValues values = new ContentValues();
        values.put("subject_matter_id",
                data.getSubject_matter_uniqueid());
        values.put("category_id",
                data.getCategory_uniqueid());
        values.put("five_stars",
                data.getFive_stars());
        values.put("four_stars",
                data.getFour_stars());
        values.put("three_stars",
                data.getThree_stars());
        values.put("two_stars",
                data.getTwo_stars());
        values.put("one_stars",
                data.getOne_stars());
        // With no date, the column is left out of the values, so an update keeps the stored date
        // rather than clearing it.
        if (data.getLastUpdateDate() != null) {
            values.put("lastUpdateDate",
                    data.getLastUpdateDate().toString(frmt1));
        }

        // The existence check and the write are separate statements, so two callers saving the
        // same pair at once can both insert.
        Boolean isUserPresent = isSummaryExist(data);
        if (isUserPresent) {
            String criteria = "subject_matter_id"
                    + "=? AND "
                    + "category_id"
                    + "=? ";
            String[] selectionArgs = new String[]{data.getSubject_matter_uniqueid(),
                    data.getCategory_uniqueid()};
            this.update(LOADED_SUBJECT_MATTER_REVIEWS_CATEGORY_URI, values, criteria, selectionArgs);

        } else {
            insert(LOADED_SUBJECT_MATTER_REVIEWS_CATEGORY_URI, values);
        }

    }
    /**
     * Loads only uniqueID, stars, creationDate and updateDate of the reviews filed under one
     * category of one subject matter. Never returns null. On a query error the list holds the rows
     * read before it.
     */
    public ArrayList<Review> getReviewsLight(String subject_matter_id,String category_id) {
        ArrayList<Review> respReviewsList = new ArrayList<Review>();
        Log.d("Spotlight Log: ", TAG + "> getReviewsLight");
        Cursor cursor = null;
        try {
            // A review is returned once per matching reviews_categories row. If a review is linked
            // to the same category twice, it is counted twice by the summary code.
            String sb = "SELECT r.* FROM subject_matters sm "
                    + " INNER JOIN reviews r ON sm.uniqueID=r.subject_matter_id"
                    + " INNER JOIN reviews_categories rc "
                    + " ON r.uniqueID = rc.review_id"
                    + " WHERE r.subject_matter_id=? "
                    + " AND rc.category_id=?";
            // Sorts by review_rank ascending. Only creationDate is descending.
            sb = sb + " order by r.review_rank, r.creationDate desc";
            Log.d("Spotlight Log: ", sb);
            String[] args = new String[]{subject_matter_id, category_id};

            cursor = sqLiteDatabase.rawQuery(sb, args);
            if (cursor.moveToFirst()) {
                do {
                    Review respData = new Review();
                    respData.setUniqueID( cursor.getString(cursor.getColumnIndex("uniqueID")));
                    respData.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                    String creationDate = cursor.getString(cursor.getColumnIndex("creationDate"));
                    String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                    respData.setCreatedDate(CommonStuff.parseDateTime(creationDate));
                    respData.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                    respReviewsList.add(respData);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Review Data is empty!");
            }
        } catch(Exception ex){
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
                try {
                    if(cursor!=null&& !cursor.isClosed()){
                        cursor.close();
                    }
                } catch(Exception ex){

                }
        }
        return respReviewsList;
    }

    /**
     * Recomputes the category summaries of one subject matter, taking the categories from
     * the cached review instead of loading them from the database.
     * @param cache_key key of the review in PCCCommonCache
     */
    public void computeSummaryForSubjectMatters(long cache_key) {
        // The cached object must be a Review. A missing key or another type fails here before
        // anything is saved.
        Review passedlastupdatedreview = (Review)PCCCommonCache.get(cache_key);

        SubjectMatter subjectMatter = this.getSubjectMatterFromCache(passedlastupdatedreview.getSubject_matter_uniqueid());

        // Only the categories carried by the cached review are recomputed. Other categories of the
        // subject matter keep their stored summaries.
        List<CategoryReview> catlist = passedlastupdatedreview.getCategories();
        for (CategoryReview crev : catlist) {
            SubjectMatterCategoryReviewSummary summarydata = null;
            List<Review> reviewlist = getReviewsLight(passedlastupdatedreview.getSubject_matter_uniqueid(), crev.getCategory_uniqueid());
            summarydata = new SubjectMatterCategoryReviewSummary();
            summarydata.setCategory_uniqueid(crev.getCategory_uniqueid());
            summarydata.setAlias(crev.getAlias());
            summarydata.setTitle(crev.getTitle());
            summarydata.setRatingsCount(reviewlist.size());
            summarydata.setSubjectmattername(subjectMatter.getSubjectmattername());
            summarydata.setPhonenumbers(subjectMatter.getPhoneNumbers());
            summarydata.setSubject_matter_uniqueid(passedlastupdatedreview.getSubject_matter_uniqueid());

            DateTime lastupdateedtime = null;
            // Keeps the latest update date seen. It stays null when there are no reviews, and then
            // no date is written by the save.
            for (Review rev : reviewlist) {

                if (lastupdateedtime == null) {
                    lastupdateedtime = rev.getUpdatedDate();
                } else if (lastupdateedtime.isBefore(rev.getUpdatedDate())) {
                    lastupdateedtime = rev.getUpdatedDate();
                }


                // Stars outside 1 to 5 hit no bucket and add nothing to the total, yet still count
                // in the divisor. For example, ratings 5 and 0 give 5 / 2 = 2.5.
                switch (rev.getStars()) {
                    case 5:
                        summarydata.setFive_stars(summarydata.getFive_stars() + 1);
                        break;
                    case 4:
                        summarydata.setFour_stars(summarydata.getFour_stars() + 1);
                        break;
                    case 3:
                        summarydata.setThree_stars(summarydata.getThree_stars() + 1);
                        break;
                    case 2:
                        summarydata.setTwo_stars(summarydata.getTwo_stars() + 1);
                        break;
                    case 1:
                        summarydata.setOne_stars(summarydata.getOne_stars() + 1);
                        break;
                }// end of switch

            }// end of review loop
            summarydata.setLastUpdateDate(lastupdateedtime);
            // Weighted sum of the buckets. For example, two 5-star reviews and one 3-star review
            // give 13, and 13 / 3 averages about 4.33.
            long totalval = (summarydata.getFive_stars() * 5 + summarydata.getFour_stars() * 4 +
                    summarydata.getThree_stars() * 3 + summarydata.getTwo_stars() * 2
                    + summarydata.getOne_stars() * 1);
            if (reviewlist.size() > 0) {

                double averageratings = (totalval * 1.0) /(reviewlist.size());
                summarydata.setStarRating((float)averageratings);
            } else {
                // With no stored reviews in this category, the cached review's own stars stand in
                // as the rating. The no-argument variant uses 0 in this case.
                summarydata.setStarRating(passedlastupdatedreview.getStars());
            }
            //save the summary in database
            this.saveSubjectMatterCategoryReviewSummary(summarydata);
        }// end of for CategoryReview

        mContext.startService(new Intent(mContext, RecomputeService.class));
       }

    /**
     * Recomputes summaries for every subject matter and every category found through its reviews.
     * The cost grows with subject matters times category rows.
     */
    public void computeSummaryForSubjectMatters() {
        List<SubjectMatter> subjectMatterList= this.getSubjectMatters();
        for (SubjectMatter subjectMatter : subjectMatterList) {
            SubjectMatterCategoryReviewSummary summarydata = null;
            // A category appears once per review tagged with it, so the same summary can be
            // recomputed and saved several times. Each save overwrites the same row with the same
            // counts.
            List<CategoryReview> catlist= getCategoriesForSubject(subjectMatter.getUniqueID());
            for (CategoryReview crev : catlist) {
                List<Review> reviewlist = getReviewsLight(subjectMatter.getUniqueID(), crev.getCategory_uniqueid());
                summarydata = new SubjectMatterCategoryReviewSummary();
                summarydata.setCategory_uniqueid(crev.getCategory_uniqueid());
                summarydata.setAlias(crev.getAlias());
                summarydata.setTitle(crev.getTitle());
                summarydata.setRatingsCount(reviewlist.size());
                summarydata.setSubjectmattername(subjectMatter.getSubjectmattername());
                summarydata.setPhonenumbers(subjectMatter.getPhoneNumbers());
                summarydata.setSubject_matter_uniqueid(subjectMatter.getUniqueID());

                DateTime lastupdateedtime = null;
                for (Review rev : reviewlist) {

                    if (lastupdateedtime == null) {
                        lastupdateedtime = rev.getUpdatedDate();
                    } else if (lastupdateedtime.isBefore(rev.getUpdatedDate())) {
                        lastupdateedtime = rev.getUpdatedDate();
                    }


                    switch (rev.getStars()) {
                        case 5:
                            summarydata.setFive_stars(summarydata.getFive_stars() + 1);
                            break;
                        case 4:
                            summarydata.setFour_stars(summarydata.getFour_stars() + 1);
                            break;
                        case 3:
                            summarydata.setThree_stars(summarydata.getThree_stars() + 1);
                            break;
                        case 2:
                            summarydata.setTwo_stars(summarydata.getTwo_stars() + 1);
                            break;
                        case 1:
                            summarydata.setOne_stars(summarydata.getOne_stars() + 1);
                            break;
                    }// end of switch

                }// end of review loop
                summarydata.setLastUpdateDate(lastupdateedtime);
                long totalval = (summarydata.getFive_stars() * 5 + summarydata.getFour_stars() * 4 +
                        summarydata.getThree_stars() * 3 + summarydata.getTwo_stars() * 2
                        + summarydata.getOne_stars() * 1);
                if (reviewlist.size() > 0) {

                    double averageratings = (totalval * 1.0) / (reviewlist.size());
                    summarydata.setStarRating((float) averageratings);
                } else {
                    summarydata.setStarRating(0);
                }
                //save the summary in database
                this.saveSubjectMatterCategoryReviewSummary(summarydata);
            }
        }

        mContext.startService(new Intent(mContext, RecomputeService.class));
    }

    /**
     * Returns one entry per reviews_categories row of the subject matter's reviews, joined with
     * the category's title, alias, type and parent. The result is not distinct by category. It is
     * empty when nothing matches. On error it holds the rows read before the error.
     */
    public List<CategoryReview> getCategoriesForSubject(String subject_matter_uniqueid) {
        Log.d("Spotlight Log: ", TAG + "> getCategoriesForSubject");
        ArrayList<CategoryReview> categoryReviewList = new ArrayList<CategoryReview>();
        Cursor cursor = null;
        try {
            String query = "SELECT rc.*, " +
                    " c.title" +
                    ",c.alias" +
                    ", c.category_type" +
                    ",c.parent_category_id" +
            " FROM reviews_categories rc "+
            " INNER JOIN Categories c "+
            " ON rc.category_id= c.uniqueID" +
                    " INNER JOIN reviews r "+
                    " ON rc.review_id= r.uniqueID"+
            " WHERE r.subject_matter_id =?";

            String[] tableArgs = new String[]{subject_matter_uniqueid};

            // Query the SQLite database.
            cursor = sqLiteDatabase.rawQuery(query, tableArgs);

            if (cursor.moveToFirst()) {
                do {
                    CategoryReview respData = new CategoryReview();
                    // Only rc.* supplies uniqueID and the date and user columns, so these are the
                    // reviews_categories row's values, not the Categories row's.
                    respData.setUniqueID( cursor.getString(cursor.getColumnIndex("uniqueID")));
                    respData.setReview_uniqueid( cursor.getString(cursor.getColumnIndex("review_id")));

                    respData.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));

                    respData.setTitle( cursor.getString(cursor.getColumnIndex("title")));
                    respData.setAlias( cursor.getString(cursor.getColumnIndex("alias")));
                    respData.setParent_category_uniqueID( cursor.getString(cursor.getColumnIndex("parent_category_id")));
                    respData.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                    String lastsynctime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                    respData.setLastsynchedtime(CommonStuff.parseDateTime(lastsynctime));
                    respData.setGps_location( cursor.getString(cursor.getColumnIndex("gps_location")));
                    String creationDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                    String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                    respData.setCreatedDate(CommonStuff.parseDateTime(creationDate));
                    respData.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                    respData.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    respData.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    respData.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));



                    categoryReviewList.add(respData);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Category Data for Review is empty!");
            }
        } catch(Exception ex){
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
                try {
                    if(cursor!=null&& !cursor.isClosed()){
                        cursor.close();
                    }
                } catch(Exception ex){

                }
        }
        return categoryReviewList;
    }

    /*
     * Provider that builds review snippet rows from the local tables and keeps the comments table in
     * step with the server by update sequence number.
     */

    public void createSnippetForReview(long key) {
        // The key must map to a Review or ReviewSnippet in the cache. This runs before the try, so
        // a missing or other item throws to the caller rather than being logged.
        Object itm = PCCCommonCache.get(key);

        String uniqueID = null;
        if (itm instanceof Review) {
            uniqueID = ((Review) itm).getUniqueID();
        } else {
            uniqueID = ((ReviewSnippet) itm).uniqueID;
        }

        Cursor cursor = null;
        User currentUser;
        try {
            // One row per review: subject numbers, categories, comments, likes and views are all
            // one-to-many joins, so the rows multiply before grouping. With 2 numbers, 3
            // categories and 4 comments the group holds 24 rows, and only the DISTINCT inside
            // COUNT and GROUP_CONCAT brings commentcount back to 4. The INNER JOINs mean a review
            // with no subject number, category or matching user yields no row, so no snippet is
            // written for it.
            String query = "SELECT  " +
                    "r.uniqueID AS uniqueID, " +
                    "r.reviewtext AS reviewtext, " +
                    "r.stars AS stars, " +
                    "r.status AS status, " +
                    "r.hasImage AS hasImage, " +
                    "r.path AS path, " +
                    "r.creationDate AS creationDate, " +
                    "r.created_by_user_id AS created_by_user_id, " +
                    "r.review_rank AS review_rank, " +
                    "r.gps_location AS gps_location, " +
                    "r.from_request AS from_request, " +
                    "r.requestID AS requestID, " +
                    "r.requestID AS requestID, " +
                    "s.subjectmattername AS subject_matter_name, " +
                    "s.uniqueID AS subject_matter_id, " +
                    "s.photopath AS subject_matter_avatar, " +
                    "u.name AS created_by_user_name, " +
                    "u.avatarURL AS created_by_user_avatar, " +
                    "u.distance_to_current_user AS created_by_user_distance, " +
                    "GROUP_CONCAT(DISTINCT sn.telephonenumber) AS subject_matter_numbers, " +
                    "GROUP_CONCAT(DISTINCT c.title) AS  reviewCategoriesNames, " +
                    "GROUP_CONCAT(DISTINCT c.uniqueID) AS  reviewCategoriesIds, " +
                    "COUNT(DISTINCT l.uniqueID) AS likecount, " +
                    "COUNT(DISTINCT cm.uniqueID) AS commentcount, " +
                    "CASE WHEN COUNT(DISTINCT l2.uniqueID) > 0 THEN 1 ELSE 0 END AS has_been_liked_by_current_user, " +
                    "COUNT(DISTINCT v.uniqueID) AS viewcount " +
                    "FROM reviews r " +
                    " INNER JOIN subject_matters s " +
                    " ON r.subject_matter_id= s.uniqueID" +
                    " INNER JOIN subject_matter_numbers sn " +
                    " ON s.uniqueID= sn.subject_matter_id" +
                    " INNER JOIN reviews_categories rc " +
                    " ON r.uniqueID= rc.review_id" +
                    " INNER JOIN Categories c " +
                    " ON rc.category_id= c.uniqueID" +
                    " INNER JOIN users u " +
                    " ON r.created_by_user_id= u._id" +
                    " LEFT JOIN comments cm " +
                    " ON r.uniqueID= cm.review_id" +
                    " LEFT JOIN likes l " +
                    " ON r.uniqueID= l.review_id" +
                    " LEFT JOIN likes l2 " +
                    " ON (r.uniqueID= l2.review_id AND l2.created_by_user_id=?)" +
                    " LEFT JOIN views v " +
                    " ON r.uniqueID= v.review_id" +
                    " WHERE r.uniqueID =?" +
                    " GROUP BY "
                    + " r.uniqueID,"
                    + " r.reviewtext,"
                    + " r.stars,"
                    + " r.status,"
                    + " r.hasImage,"
                    + " r.path,"
                    + " r.creationDate,"
                    + " r.created_by_user_id,"
                    + " r.review_rank,"
                    + " r.gps_location,"
                    + " r.from_request,"
                    + " r.requestID,"
                    + " s.subjectmattername,"
                    + " s.uniqueID,"
                    + " s.photopath,"
                    + " u.name,"
                    + " u.avatarURL,"
                    + " u.distance_to_current_user";

            Log.d(TAG, query);
            // The current user must be set, since its id is bound into the query.
            currentUser = Settings.getCurrentUser();
            // Placeholder order matters: the first ? is the current user's id inside the l2 join,
            // the second is the review id in WHERE.
            cursor = sqLiteDatabase.rawQuery(query, new String[]{currentUser.getUniqueID(), uniqueID});
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                String reviewId = cursor.getString(cursor.getColumnIndex("uniqueID"));
                values.put("uniqueID", reviewId);
                values.put("reviewtext", cursor.getString(cursor.getColumnIndex("reviewtext")));
                values.put("stars", cursor.getString(cursor.getColumnIndex("stars")));
                values.put("status", cursor.getString(cursor.getColumnIndex("status")));
                values.put("hasImage", cursor.getString(cursor.getColumnIndex("hasImage")));
                // 1 when the current user has at least one like on this review, else 0, because l2
                // only joins that user's likes.
                values.put("has_been_liked_by_current_user", cursor.getString(cursor.getColumnIndex("has_been_liked_by_current_user")));
                values.put("path", cursor.getString(cursor.getColumnIndex("path")));
                values.put("created_by_user_id", cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                values.put("review_rank", cursor.getString(cursor.getColumnIndex("review_rank")));
                values.put("gps_location", cursor.getString(cursor.getColumnIndex("gps_location")));
                values.put("creationDate", cursor.getString(cursor.getColumnIndex("creationDate")));
                values.put("subject_matter_name", cursor.getString(cursor.getColumnIndex("subject_matter_name")));
                values.put("subject_matter_id", cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                values.put("subject_matter_avatar", cursor.getString(cursor.getColumnIndex("subject_matter_avatar")));
                values.put("created_by_user_name", cursor.getString(cursor.getColumnIndex("created_by_user_name")));
                values.put("created_by_user_avatar", cursor.getString(cursor.getColumnIndex("created_by_user_avatar")));
                values.put("created_by_user_distance", cursor.getString(cursor.getColumnIndex("created_by_user_distance")));
                values.put("subject_matter_numbers", cursor.getString(cursor.getColumnIndex("subject_matter_numbers")));
                values.put("reviewCategoriesNames", cursor.getString(cursor.getColumnIndex("reviewCategoriesNames")));
                values.put("reviewCategoriesIds", cursor.getString(cursor.getColumnIndex("reviewCategoriesIds")));
                values.put("likecount", cursor.getString(cursor.getColumnIndex("likecount")));
                values.put("commentcount", cursor.getString(cursor.getColumnIndex("commentcount")));
                values.put("viewcount", cursor.getString(cursor.getColumnIndex("viewcount")));
                values.put("requestID", cursor.getString(cursor.getColumnIndex("requestID")));
                values.put("from_request", cursor.getString(cursor.getColumnIndex("from_request")));

                // The first element drives updateDate. Comment 2 columns are only filled when
                // there are two comments, and with none updateDate falls back to the stored
                // creation date string.
                List<Comment> comments = getLast2CommentsForReview(reviewId);
                // ZZ prints the zone offset with a colon, for example +01:00, matching the format
                // used when comments are saved.
                DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
                // Set update date from the first returned comment, or the review's creation date
                if (comments.size() == 1) {
                    Comment comment1 = comments.get(0);
                    User comment1User = getUserFromCache(comment1.getCreated_by_user_id());
                    values.put("comment1Avatar", comment1User.avatarURL);
                    values.put("comment1Text", comment1.getCommentText());
                    values.put("comment1UserName", comment1User.name);
                    values.put("updateDate", fmt.print(comment1.getCreatedDate()));
                    values.put("comment1Distance", Integer.valueOf(comment1User.getDistance_to_current_user()));
                } else if (comments.size() == 2) {
                    Comment comment1 = comments.get(0);
                    User comment1User = getUserFromCache(comment1.getCreated_by_user_id());
                    Comment comment2 = comments.get(1);
                    User comment2User = getUserFromCache(comment2.getCreated_by_user_id());

                    values.put("comment1Avatar", comment1User.avatarURL);
                    values.put("comment1Text", comment1.getCommentText());
                    values.put("comment1UserName", comment1User.name);
                    values.put("comment1Distance", Integer.valueOf(comment1User.getDistance_to_current_user()));
                    values.put("updateDate", fmt.print(comment1.getCreatedDate()));

                    values.put("comment2Avatar", comment2User.avatarURL);
                    values.put("comment2Text", comment2.getCommentText());
                    values.put("comment2UserName", comment2User.name);
                    values.put("comment2Distance", Integer.valueOf(comment2User.getDistance_to_current_user()));

                } else {
                    values.put("updateDate", cursor.getString(cursor.getColumnIndex("creationDate")));
                }

                // Upsert by review id keeps at most one snippet row per review.
                if (snippetExistsForReview(reviewId)) {
                    update(REVIEW_SNIPPETS_URI, values, "uniqueID = ? ", new String[]{reviewId});
                } else {
                    insert(REVIEW_SNIPPETS_URI, values);
                }
                cursor.moveToNext();
            } else {
                Log.w("Spotlight Log: ", "Review does not exist is empty!");
            }

            // Observers are notified even when the review was not found.
            ContentResolver contentResolver = mContext.getContentResolver();
            if (null != contentResolver) {
                contentResolver.notifyChange(REVIEW_SNIPPETS_URI, null /* observer */);
            }

        } catch (Exception exc) {
            exc.printStackTrace();
            Crashlytics.logException(exc);
        } finally {
            try {
                if(cursor != null && ! cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Stores a new comment as pending, tells the UI through sticky broadcasts, then syncs comments
     * at once.
     */
    public void saveComment(long key, String commentText) {
        Intent intnt = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_IN_PROGRESS");
        intnt.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_saving_comment));
        mContext.sendStickyBroadcast(intnt);
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        User currentUser = Settings.getCurrentUser();
        // The same cache precondition applies: the key must resolve to a Review or ReviewSnippet,
        // and this runs outside the try.
        Object itm = PCCCommonCache.get(key);

        String uniqueID = null;
        if (itm instanceof Review) {
            uniqueID = ((Review) itm).getUniqueID();
        } else {
            uniqueID = ((ReviewSnippet) itm).uniqueID;
        }
        DateTime today = DateTime.now();
        String uniqueidcomment = UUID.randomUUID().toString();
        // The new row gets the stored mark plus one so the next unsynced query, which selects rows
        // strictly above the mark, picks it up. A stored 41 gives the row 42, and "> 41" includes
        // it. A non-numeric USN throws here, outside the try, after the in-progress broadcast has
        // already gone out.
        String commentUSN = getCommentUSN();
        long commentUSNlong = Long.parseLong(commentUSN);
        commentUSNlong = commentUSNlong + 1;
        try {
            ContentValues values = new ContentValues();
            values.put("uniqueID", uniqueidcomment);
            values.put("review_id", uniqueID);
            values.put("CommentText", commentText);
            values.put("commentDate", today.toString(fmt));
            values.put("updatedDate", today.toString(fmt));
            values.put("created_by_user_id", currentUser.id);
            values.put("updated_by_user_id", currentUser.id);
            values.put("updateSequenceNumber", commentUSNlong);
            // Marks the row as written locally but not yet confirmed by the server.
            values.put("pending", true);
            values.put("gps_location", "");
            values.put("gps_lat_long", "");
            values.put("gps_full_address", "");


            insert(COMMENTS_URI, values);

            ContentResolver contentResolver = mContext.getContentResolver();
            if (null != contentResolver) {
                contentResolver.notifyChange(COMMENTS_URI, null /* observer */);
            }
            //send a broadcast to UI so that a message can be shown
            Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_SUCCESS");
            intent.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_saved_success));
            intent.putExtra("com.ralvenia.spotlight.jalise.intent.EXTRA_POPUP_CLOSE_ACTIVITY", true);
            mContext.sendStickyBroadcast(intent);
        } catch (Exception exc) {
            exc.printStackTrace();
            Crashlytics.logException(exc);
            //send a broadcast to UI so that a message can be shown
            Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR");
            intent.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_comment_failed));
            intent.putExtra("com.ralvenia.spotlight.jalise.intent.EXTRA_POPUP_CLOSE_ACTIVITY", false);
            mContext.sendStickyBroadcast(intent);

        }
        // Sync runs whether or not the insert succeeded, and after the success broadcast has
        // already been sent. A sync failure sends a second, error broadcast.
        try {
            syncComments();
        } catch (Exception exc2) {
            //send a broadcast to UI so that a message can be shown
            Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR");
            intent.putExtra("popupMessage", mContext.getResources().getString(R.string.status_message_sync_failed));
            mContext.sendStickyBroadcast(intent);
        }
    }

    public List<Comment> getComments(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getComments");

        List<Comment> tempU = new ArrayList<Comment>();
        Cursor cursor = null;
        try {
            // build the query
            String query = "SELECT * FROM comments WHERE updateSequenceNumber >?";
            cursor = sqLiteDatabase.rawQuery(query, new String[]{usn});

            // No rows gives an empty list. On an exception the rows read so far are returned.
            if (cursor.moveToFirst()) {
                do {
                    Comment item = new Comment();
                    item.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    item.setCommentText(cursor.getString(cursor.getColumnIndex("CommentText")));
                    item.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                    String lastsynchedtime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                    item.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));
                    item.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    item.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                    item.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                    String createdDate = cursor.getString(cursor.getColumnIndex("commentDate"));
                    String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                    item.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    item.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                    item.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    item.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    item.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                    tempU.add(item);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Comment Data is empty!");
            }

        } catch (Exception exc) {
            exc.printStackTrace();
            Crashlytics.logException(exc);
        } finally {
            try {
                if(cursor != null && ! cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ignored) {}
        }
        return tempU;
    }

    /**
     * Unsynced means an updateSequenceNumber above the stored comment USN.
     */
    public List<Comment> getUnsycnedCommentsList() {
        String commentUSN = getCommentUSN();
        return getComments(commentUSN);
    }

    private List<Comment> getlocalCommentsList() {
        return getUnsycnedCommentsList();
    }

    private ServerResponse<Comment> getCommentsListFromServer() {
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }
        String usn = getCommentUSN();
        // This call is synchronous; a network failure surfaces as a RetrofitError to syncComments.
        return service.getComments(usn);
    }

    /**
     * Every incoming comment is stamped with the server USN before saving, so the next unsynced
     * query, which selects rows above the mark, no longer returns it once the mark reaches that
     * value.
     */
    private void saveCommentsLocal(List<Comment> forlocalUpdate, final long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveCommentsLocal > forlocalUpdate " + forlocalUpdate.size());
        for (Comment item : forlocalUpdate) {
            item.setUpdateSequenceNumber(usn);
            saveComment(item);
        }
    }

    /**
     * The upload is asynchronous. The comment USN advances only in the success callback, so after
     * a failure, or with no current user, the mark stays put and the same local rows are offered
     * again on the next sync.
     */
    private void saveCommentsRemote(List<Comment> forserverInsert, final long usn) {
        Log.d("Spotlight Log: ", TAG + "> To update on Server > saveCommentsRemote > forserverInsert " + forserverInsert.size());
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }

        User currentUser = Settings.getCurrentUser();

        if (currentUser != null) {
            Log.d("Spotlight Log: ", TAG + "> saveCommentsRemote> inserting " + forserverInsert.size());
            service.saveComments(forserverInsert, new Callback<ServerResponse<Comment>>() {
                @Override
                public void success(ServerResponse<Comment> comment, Response response) {
                    Log.d("Spotlight Log: ", TAG + "> saveCommentsRemote> inserted successfully");
                    saveCommentUSN(usn);
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("Spotlight Log: ", TAG + "> saveCommentsRemote> failed " + error.getMessage());
                    error.printStackTrace();
                    Crashlytics.logException(error);
                }
            });
        } else {
            Log.d("Spotlight Log: ", TAG + "> current user is null ");
        }
    }

    /**
     * Two-way merge keyed on uniqueID: newer updatedDate wins, local-only rows go up and
     * server-only rows come down.
     */
    public void syncComments() {
        try {
            List<Comment> localItemsList = getlocalCommentsList();
            Log.d("Spotlight Log: ", TAG + "> syncComments > getlocalCommentsList " + localItemsList.size());
            HashMap<String, Comment> localItemsMap = new HashMap<String, Comment>();
            for (Comment comment : localItemsList) {
                localItemsMap.put(comment.getUniqueID(), comment);
            }

            ServerResponse<Comment> returnVal = getCommentsListFromServer();
            List<Comment> serverList = returnVal.getReturnedData();

            Log.d("Spotlight Log: ", TAG + "> syncComments > getCommentsListFromServer " + serverList.size());

            HashMap<String, Comment> serverItemsMap = new HashMap<String, Comment>();
            for (Comment comments : serverList) {
                serverItemsMap.put(comments.getUniqueID(), comments);
            }

            List<Comment> forserverInsert = new ArrayList<Comment>();
            List<Comment> forlocalInsert = new ArrayList<Comment>();

            // A local comment missing from the server is queued for upload. When both sides have
            // it, the server copy wins only if its updatedDate is strictly later, or if only the
            // server has a date. Equal dates, or no dates on either side, leave both untouched.
            for (Comment localcomment : localItemsList) {
                Comment servercopy = serverItemsMap.remove(localcomment.getUniqueID());
                if (servercopy != null) {
                    //compare DateTime
                    DateTime updateDate = localcomment.getUpdatedDate();
                    DateTime server_updateDate = servercopy.getUpdatedDate();
                    if ((updateDate == null && server_updateDate != null) || (
                            (updateDate != null && server_updateDate != null) && (server_updateDate.isAfter(updateDate))
                    )) {
                        //replace local data with server Data

                        forlocalInsert.add(servercopy);
                    }
                } else {
                    //new data, we need to add it to the server
                    forserverInsert.add(localcomment);
                }
            }

            // This loop walks the server list, not the map emptied above. Because isAfter is
            // strict in both loops, a comment found on both sides lands in at most one of the two
            // lists.
            for (Comment serverCopy : serverList) {
                Comment localcopy = localItemsMap.remove(serverCopy.getUniqueID());
                if (localcopy != null) {

                    DateTime server_updateDate = serverCopy.getUpdatedDate();
                    DateTime updateDate = localcopy.getUpdatedDate();

                    if ((server_updateDate == null && updateDate != null) || (
                            (updateDate != null && server_updateDate != null) && (updateDate.isAfter(server_updateDate))
                    )) {
                        //replace server with local data
                        forserverInsert.add(localcopy);
                    }
                } else {
                    //the one from the server is not found locally so copy to local
                    forlocalInsert.add(serverCopy);
                }
            }
            //update local with new data from the server
            if (forlocalInsert.size() > 0) {
                // Local rows are stamped with the server's USN, and snippets are rebuilt because
                // they show the latest comment texts.
                saveCommentsLocal(forlocalInsert, returnVal.getUsn());
                computeSnippetForReviews();
            }

            //update the server with new content from the local db
            if (forserverInsert.size() > 0) {
                // When there is something to upload, the USN is saved only once the server accepts
                // it. Otherwise it is saved right away.
                saveCommentsRemote(forserverInsert, returnVal.getUsn());
            } else {
                saveCommentUSN(returnVal.getUsn());
            }

        } catch (RetrofitError rfe) {
            throw rfe;
        } catch (final Exception e) {
            Crashlytics.logException(e);
            Log.e("Spotlight Log: ", TAG + "> syncComments > Error parsing feed: " + e.toString());
            return;
        }
        Log.d("Spotlight Log: ", TAG + "> syncComments > done");
    }

    /*
     * Content provider that also offers direct helpers for storing notifications, users and per-table
     * update sequence numbers (USNs). Most helpers catch their own exceptions and report them to
     * Crashlytics, so callers see no failure, only a missing write.
     */

    public static Uri USERS_URI = Uri.withAppendedPath(PCCDataContentProvider.CONTENT_URI, "users");

    /**
     * Per-instance caches keyed by id; see getSubjectMatterFromCache and getUserFromCache for the
     * fill rules.
     */
    HashMap<String, SubjectMatter> smcache = new HashMap<String, SubjectMatter>();
    HashMap<String, User> buddies = new HashMap<String, User>();

    // ================ Notifications ============================
    public void saveNotificationSeen(AppNotification apn) {
        Log.d("Spotlight Log: ", TAG + "> saveNotificationSeen");
        // A notification already marked seen is never rewritten, so its first seen time is the one
        // kept.
        if(apn.isSeen()){
            return;
        }

        try {

            String sdate = CommonStuff.getDateTimeNow();

            ContentValues values = new ContentValues();
            values.put("seen", 1);
            values.put("seenDateTime", apn.getTimeSeen());
            values.put("updatedDate", sdate);
            values.put("uniqueID", apn.getUniqueID());
            values.put("updateSequenceNumber", apn.getUpdateSequenceNumber());

            // Writes straight to the database rather than through update(), matching on uniqueID.
            // If no row matches, nothing changes, but the change notification below still fires.
            sqLiteDatabase.update("notifications", values,
                    "uniqueID = ? ", new String[]{apn.getUniqueID()});

            mContext.getContentResolver().notifyChange(NOTIFICATIONS_URI, null);

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    public void saveNotification(AppNotification notification) {
        Log.d("Spotlight Log: ", TAG + "> saveNotification");
        try {
            String sdate = CommonStuff.getDateTimeNow();

            ContentValues values = new ContentValues();
            values.put("fromName", notification.getFrom().getName());
            values.put("user_Id", notification.getFrom().id);

            // The sender is saved first, so the users row referenced by user_Id exists or is
            // refreshed before the notification row is written. A null getFrom() throws here, and
            // the catch below skips the whole save.
            saveUser(notification.getFrom());

            values.put("messageText", notification.getMessage());
            values.put("reviewRequest", notification.getReviewRequestText());
            values.put("reviewText", notification.getReviewText());
            values.put("seen", notification.isSeen() ? 1 : 0);
            values.put("seenDateTime", notification.getTimeSeen());
            values.put("sentDateTime", notification.getTimeSent());
            values.put("to_Id", notification.getNotificationId());
            values.put("notificationType", notification.getNotificationType());
            values.put("uniqueID", notification.getUniqueID());
            values.put("ownerID", notification.getOwnerID());
            values.put("updateSequenceNumber", notification.getUpdateSequenceNumber());
            values.put("NewsID", notification.getReviewID());
            values.put("updateSequenceNumber", notification.getUpdateSequenceNumber());

            // Upsert keyed on uniqueID: createdDate is set only on insert and updatedDate only on
            // update. A lookup failure reports "not existing", so an insert is attempted.
            if (doesNotificationExist(notification.getUniqueID())) {

                values.put("updatedDate", sdate);
                update(NOTIFICATIONS_URI, values, "uniqueID = ? ", new String[]{notification.getUniqueID()});
            } else {

                values.put("createdDate", sdate);
                insert(NOTIFICATIONS_URI, values);
            }

            mContext.getContentResolver().notifyChange(NOTIFICATIONS_URI, null);

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }


    public void deleteNotification(NotificationHeader apn) {


        // Unlike the other helpers, this delete has no try/catch, so database errors reach the
        // caller.
        sqLiteDatabase.delete("notifications", "uniqueID=?", new String[]{apn.getUniqueID()});

        mContext.getContentResolver().notifyChange(NOTIFICATIONS_URI, null);

    }

    /**
     * Returns true when at least one row has this uniqueID. Any exception makes it return false,
     * which callers treat as "insert".
     */
    public boolean doesNotificationExist(String notificationID) {

        Cursor csr = null;
        boolean exists = true;
        Log.d("Spotlight Log: ", TAG + "> doesNotificationExist");

        try {

            csr = sqLiteDatabase.rawQuery("SELECT * FROM notifications where uniqueID=?", new String[]{notificationID});
            if (csr != null) {
                csr.moveToFirst();
            }

            if (csr.isAfterLast()) {
                exists = false;
            } else {
                exists = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
            return false;
        } finally {

            try {
                if (csr != null && !csr.isClosed()) {
                    csr.close();
                }
            } catch (Exception ex) {
            }

        }
        return exists;
    }


    // ================ Users ====================================
    public void saveUser(User p) {

        // Joda pattern with milliseconds and a colon-separated offset, such as "+01:00". getUsers
        // reads these columns back through CommonStuff.parseDateTime.
        String fmtStr = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ"; // ISO Format with timezone
        DateTimeFormatter dtf = DateTimeFormat.forPattern(fmtStr);

        ContentValues values = new ContentValues();
        values.put("_id", p.id);
        values.put("avatarURL", p.avatarURL);
        values.put("name", p.name);
        values.put("email", p.email);
        values.put("profileURL", p.profileURL);
        values.put("type", p.getType());
        values.put("distance_to_current_user", p.getDistance_to_current_user());
        values.put("known_to_how_many_others", p.getKnow_to_how_many_others());
        values.put("path_to_current_user", p.getPath_to_current_user());
        values.put("knows_how_many_users", p.getKnows_how_many_users());
        values.put("gcm_message", p.getGcm_message_id());
        values.put("reg_status", p.getStatus());
        values.put("mobileNo", p.getMobileNo());
        // This column is always written as 0 here.
        values.put("dwtrrr", 0);
        values.put("gps_location", p.getGps_location());

        if (p.getCreatedDate() != null) {
            values.put("createdDate", p.getCreatedDate().toString(dtf));
        }

        if (p.getUpdatedDate() != null) {
            values.put("updatedDate", p.getUpdatedDate().toString(dtf));
        }

        // The verified flag is stored in updated_by_user_id as 1 or 0. getUsers maps only 1 back
        // to verified, so the two must stay in step.
        values.put("updated_by_user_id", p.isVerified() ? 1 : 0);
        values.put("updateSequenceNumber", p.getUpdateSequenceNumber());

        try {
            // Upsert keyed on _id. If the existence check fails, it returns false and an insert is
            // attempted.
            if (isUserAlreadyInDB(p)) {
                update(USERS_URI, values, "_id=?", new String[]{p.id});
            } else {
                insert(USERS_URI, values);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
        Log.d("Spotlight Log: ", TAG + "> saveUser");
    }

    /**
     * True only when a users row with this _id was found; any exception yields false.
     */
    private boolean isUserAlreadyInDB(User u) {

        boolean res = false;
        Cursor csr = null;
        try {

            csr = sqLiteDatabase.rawQuery("SELECT * FROM users WHERE _id=?", new String[]{u.id});
            csr.moveToFirst();
            if (!csr.isAfterLast()) {
                res = true;
            }else{
                res = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {

            try {
                if (csr != null && !csr.isClosed()) {
                    csr.close();
                }
            } catch (Exception ex) {
            }

        }

        return res;
    }

    // ================ USNs =====================================
    public void saveUSN(String tableName, long usn) {
        Log.d("Spotlight Log: ", TAG + "> saveUSN");
        try {
            String sdate = CommonStuff.getDateTimeNow();

            ContentValues values = new ContentValues();
            values.put("UpdateSequenceNumber", usn);
            values.put("ReferenceTable", tableName);
            values.put("UpdateDate", sdate); //ISO format

            // getUSNForTable returns "0" both when no row exists and when the stored value is null
            // or empty, so any of these cases takes the insert branch.
            if (!"0".equals(getUSNForTable(tableName))) {
                update(USN_URI, values, "ReferenceTable=?", new String[]{ tableName });
            } else {
                insert(USN_URI, values);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    /**
     * Returns the stored USN as a string, or "0" when there is no row, the value is null or empty,
     * or the query fails. Callers parse it as a number and use it as a lower bound.
     */
    public String getUSNForTable(String tableName) {
        Log.d("Spotlight Log: ", TAG + "> getUSNForTable");
        Cursor csr = null;
        String usn = "0";
        try {
            csr = sqLiteDatabase.rawQuery("SELECT * FROM UpdateSequenceNumbers WHERE ReferenceTable =?", new String[]{tableName});

            if (csr != null) {
                csr.moveToFirst();
            }

            // only the first matching row is read
            if (csr != null && !csr.isAfterLast()) {

                usn = csr.getString(csr.getColumnIndex("UpdateSequenceNumber"));

                if (usn == null || "".equals(usn)) {
                    usn = "0";
                }
                // Moving on has no effect on the result, since the cursor is closed right after.
                csr.moveToNext();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {

            try {
                if (csr != null && !csr.isClosed()) {
                    csr.close();
                }
            } catch (Exception ex) {
            }

        }

        return usn;
    }

    public String getCallerUSN() {
        return getUSNForTable("callerInfo");
    }

    public void saveCallerUSN(long usn) {
        saveUSN("callerInfo", usn);
    }

    public String getUserUSN() {
        return getUSNForTable("users");
    }

    public void saveUserUSN(long usn) {
        saveUSN("users", usn);
    }

    public String getCategoryUSN() {
        return getUSNForTable("Categories");
    }

    public void saveCategoryUSN(long usn) {
        saveUSN("Categories", usn);
    }

    public String getCommentUSN() {
        return getUSNForTable("comments");

    }

    public void saveCommentUSN(long usn) {
        saveUSN("comments", usn);
    }

    public String getLikeUSN() {
        return getUSNForTable("likes");
    }

    public void saveLikeUSN(long usn) {
        saveUSN("likes", usn);
    }

    public String getViewUSN() {
        return getUSNForTable("views");
    }

    public void saveViewUSN(long usn) {
        // Goes through the shared PCCDbSource instance instead of this provider's saveUSN.
        PCCDbSource.getInstance().saveUSN("views", usn);
    }

    public String getSubjectMatterLikeUSN() {
        return getUSNForTable("subject_matter_likes");
    }

    public void saveSubjectMatterLikeUSN(long usn) {
        saveUSN("subject_matter_likes", usn);
    }

    public void saveLikeForSubjectMatter(long likedreviewkey) {

        String likesmId = "";
        // If the key is not in PCCCommonCache, or maps to something other than a SubjectMatter,
        // the row is still inserted with an empty subject_matter_Id.
        Object olikedreview = PCCCommonCache.get(likedreviewkey);
        if (olikedreview instanceof SubjectMatter) {
            likesmId = ((SubjectMatter) olikedreview).getUniqueID();
        }

        // A null current user makes cu.id throw inside the try; the empty catch discards the row
        // without logging.
        User cu = Settings.getCurrentUser();

        try {
            DateTime now = DateTime.now();
            String uuid = UUID.randomUUID().toString();
            String usn = getSubjectMatterLikeUSN();
            // The next number is the stored USN plus one; a stored "41" gives 42. A non-numeric
            // stored value throws NumberFormatException, which the empty catch below swallows, so
            // no row is written.
            long iusn = Long.parseLong(usn) + 1;

            ContentValues values = new ContentValues();
            values.put("uniqueID", uuid);
            values.put("subject_matter_Id", likesmId);

            DateTime createddate = now;
            DateTime updateDate = now;
            String fmtStr = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ"; // ISO Format with timezone
            DateTimeFormatter dtf = DateTimeFormat.forPattern(fmtStr);
            if (createddate != null) {
                values.put("likeDate", createddate.toString(dtf));
            }

            if (updateDate != null) {
                values.put("updatedDate", updateDate.toString(dtf));
            }

            values.put("created_by_user_id", cu.id);
            values.put("updated_by_user_id", cu.id);
            values.put("updateSequenceNumber", iusn);
            values.put("pending", 0);
            values.put("gps_location", "");

            insert(SUBJECT_MATTER_LIKES_URI, values);
        } catch (Exception ex) {
        }
    }

    public void saveViewForSubjectMatter(long likedreviewkey) {

        String likesmId = "";
        // Same lookup as for likes: a missing or non-SubjectMatter cache entry leaves
        // subject_matter_Id empty.
        Object olikedreview = PCCCommonCache.get(likedreviewkey);
        if (olikedreview instanceof SubjectMatter) {
            likesmId = ((SubjectMatter) olikedreview).getUniqueID();
        }

        User cu = Settings.getCurrentUser();

        try {
            DateTime now = DateTime.now();
            String uuid = UUID.randomUUID().toString();
            String usn = getSubjectMatterViewUSN();
            // Stored USN plus one, parsed as a long; a parse failure is swallowed by the empty
            // catch and nothing is inserted.
            long iusn = Long.parseLong(usn) + 1;

            ContentValues values = new ContentValues();

            values.put("uniqueID", uuid);

            values.put("subject_matter_Id", likesmId);

            DateTime createddate = now;
            DateTime updateDate = now;
            String fmtStr = "yyyy-MM-dd'T'HH:mm:ss.SSSZZ"; // ISO Format with timezone
            DateTimeFormatter dtf = DateTimeFormat.forPattern(fmtStr);
            if (createddate != null) {
                values.put("commentDate", createddate.toString(dtf));
            }

            if (updateDate != null) {
                values.put("updateDate", updateDate.toString(dtf));
            }

            values.put("created_by_user_id", cu.id);
            values.put("updated_by_user_id", cu.id);
            values.put("updateSequenceNumber", iusn);
            values.put("pending", 0);
            values.put("gps_location", "");

            insert(SUBJECT_MATTER_VIEWS_URI, values);
        } catch (Exception ex) {
        }
    }

    public String getSubjectMatterViewUSN() {
        return getUSNForTable("subject_matter_views");
    }

    public void saveSubjectMatterViewUSN(long usn) {
        // Also written through PCCDbSource rather than this provider's saveUSN.
        PCCDbSource.getInstance().saveUSN("subject_matter_views", usn);
    }

    public String getCatReviewUSN() {
        return getUSNForTable("reviews_categories");
    }

    public void saveCatReviewUSN(long usn) {
        saveUSN("reviews_categories", usn);
    }

    public String getSubjectCatUSN() {
        return getUSNForTable("subject_matters_categories");
    }

    public void saveSubjectCatUSN(long usn) {
        saveUSN("subject_matters_categories", usn);
    }

    public String getCatRequestReviewUSN() {
        return getUSNForTable("reviewRequestsCategories");
    }

    public void saveCatRequestReviewUSN(long usn) {
        saveUSN("reviewRequestsCategories", usn);
    }

    public String getSubjectMatterUSN() {
        return getUSNForTable("subject_matters");
    }

    public void saveSubjectMatterUSN(long usn) {
        saveUSN("subject_matters", usn);
    }

    public String getSubjectMatterNumberUSN() {
        return getUSNForTable("subject_matter_numbers");
    }

    public void saveSubjectMatterNumberUSN(long usn) {
        saveUSN("subject_matter_numbers", usn);
    }

    public String getReviewUSN() {
        return getUSNForTable("reviews");
    }

    public void saveReviewUSN(long usn) {
        saveUSN("reviews", usn);
    }

    public String getReviewRequestFMUSN() {
        return getUSNForTable("reviewRequestsFM");
    }

    public void saveReviewRequestFMUSN(long usn) {
        saveUSN("reviewRequestsFM", usn);
    }


    public void saveContactUSN(long usn) {
        saveUSN("contacts", usn);
    }

    public String getContactUSN() {
        return getUSNForTable("contacts");
    }

    public void saveContactServerDetailsUSN(long usn) {
        // The same key string must be used by the getter below, or the stored value will not be
        // found.
        saveUSN("Contants in server", usn);
    }

    public String getContactServerDetailsUSN() {
        return getUSNForTable("Contants in server");
    }

    public String getCallSMSlogUSN() {
        return getUSNForTable("call_sms_log");
    }

    public void saveCallSMSlogUSN(long usn) {
        saveUSN("call_sms_log", usn);
    }

    public String getNotificationUSN() {
        return getUSNForTable("notifications");
    }

    public void saveNotificationUSN(long usn) {
        saveUSN("notifications", usn);
    }

    /**
     * Only non-null lookups are cached, so a missing id is queried again on every call. Cached
     * entries are never refreshed or evicted for the life of this instance.
     */
    public SubjectMatter getSubjectMatterFromCache(String subject_matter_id) {

        SubjectMatter subjectMatter;
        if (smcache.containsKey(subject_matter_id)) {
            subjectMatter = smcache.get(subject_matter_id);
        } else {
            subjectMatter = getSubjectMatterByID(subject_matter_id);
            if (subjectMatter != null) {
                smcache.put(subject_matter_id, subjectMatter);
            }

        }
        return subjectMatter;
    }

    /**
     * Same caching rule as for subject matters: only users that were found are kept, and they are
     * never refreshed.
     */
    public User getUserFromCache(String userID) {

        User user;
        if (buddies.containsKey(userID)) {
            user = buddies.get(userID);
        } else {
            user = PCCDbSource.getInstance().getUser(userID);
            if (user != null) {
                buddies.put(userID, user);
            }

        }

        return user;
    }

    /**
     * Returns users whose updateSequenceNumber is strictly greater than usn; on any failure,
     * returns whatever rows were read before it. An empty table or no newer rows gives an empty
     * list.
     */
    public List<User> getUsers(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getUsers USN");
        ArrayList<User> users = new ArrayList<User>();
        Cursor csr = null;
        try {

            csr = sqLiteDatabase.rawQuery("SELECT * FROM users where updateSequenceNumber >?", new String[]{usn});
            if (csr != null) {
                csr.moveToFirst();
            }

            if (csr != null) {
                while (!csr.isAfterLast()) {

                    User person = new User();

                    person.id = csr.getString(csr.getColumnIndex("_id"));
                    person.name = csr.getString(csr.getColumnIndex("name"));
                    person.avatarURL = csr.getString(csr.getColumnIndex("avatarURL"));
                    person.email = csr.getString(csr.getColumnIndex("email"));
                    person.profileURL = csr.getString(csr.getColumnIndex("profileURL"));
                    person.setDistance_to_current_user(csr.getInt(csr.getColumnIndex("distance_to_current_user")));
                    person.setKnow_to_how_many_others(csr.getInt(csr.getColumnIndex("known_to_how_many_others")));
                    person.setKnows_how_many_users(csr.getInt(csr.getColumnIndex("knows_how_many_users")));
                    person.setPath_to_current_user(csr.getString(csr.getColumnIndex("path_to_current_user")));
                    person.setStatus(csr.getInt(csr.getColumnIndex("reg_status")));
                    person.setGcm_message_id(csr.getString(csr.getColumnIndex("gcm_message")));
                    person.setMobileNo(csr.getString(csr.getColumnIndex("mobileNo")));

                    DateTime createdDate = CommonStuff.parseDateTime(csr.getString(csr.getColumnIndex("createdDate")));
                    DateTime updateDate = CommonStuff.parseDateTime(csr.getString(csr.getColumnIndex("updatedDate")));

                    person.setCreatedDate(createdDate);
                    person.setUpdatedDate(updateDate);
                    person.setType(csr.getInt(csr.getColumnIndex("type")));
                    person.setGps_location(csr.getString(csr.getColumnIndex("gps_location")));

                    // This column holds the verified flag written by saveUser.
                    int claimed = csr.getInt(csr.getColumnIndex("updated_by_user_id"));
                    person.setVerified((claimed == 1) ? true : false);
                    // Read with getInt, so USNs beyond the int range would be truncated on the
                    // model.
                    person.setUpdateSequenceNumber(csr.getInt(csr.getColumnIndex("updateSequenceNumber")));

                    users.add(person);

                    csr.moveToNext();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {

            try {
                if (csr != null && !csr.isClosed()) {
                    csr.close();
                }
            } catch (Exception ex) {
            }

        }

        return users;
    }

    /**
     * Lists users newer than the stored "users" USN; with no stored USN this is every user with a
     * USN above 0.
     */
    private List<User> getlocalUserList() {

        String usn = getUserUSN();
        return getUsers(usn);
    }

    @SuppressWarnings("unchecked")
    private ServerResponse<User> getUserListFromServer() {

        // The service field is created lazily and shared by all server calls in this provider.
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }
        String usn = getUserUSN();
        return service.getUsers(usn);
    }

    @SuppressWarnings("unchecked")
    public void syncUsers() {

        try {
            List<User> localItemsList = getlocalUserList();
            Log.d("Spotlight Log: ", TAG + "> syncUsers > getlocalUserList "
                    + localItemsList.size());
            HashMap<String, User> localMap = new HashMap<String, User>();
            for (User fg : localItemsList) {
                localMap.put(fg.id, fg);
            }

            ServerResponse<User> serverResponse = getUserListFromServer();
            List<User> serverList = serverResponse.getReturnedData();
            Log.d("Spotlight Log: ", TAG + "> syncUsers > getUserListFromServer "
                    + serverList.size());
            HashMap<String, User> serverMap = new HashMap<String, User>();
            for (User fg : serverList) {
                serverMap.put(fg.id, fg);
            }

            List<User> forlocalInsert = new ArrayList<User>();

            for (User localcopy : localItemsList) {
                // First pass: for each local user that also came from the server, the server copy
                // is queued only if it is strictly newer. Equal dates, or both dates null, keep
                // the local row. There is no else branch, so users are only pulled and a
                // local-only user is never sent up.
                User servercopy = serverMap.remove(localcopy.id);
                if (servercopy != null) {
                    DateTime updateDate = localcopy.getUpdatedDate();
                    DateTime server_updateDate = servercopy.getUpdatedDate();
                    // Server wins when the local date is null and the server date is set, or when
                    // the server date is strictly after it. Example: local 10:00 and server 10:05
                    // pulls the server copy; 10:05 on both sides does nothing.
                    if ((updateDate == null && server_updateDate != null)
                            || (updateDate != null && server_updateDate != null && server_updateDate
                            .isAfter(updateDate))) {
                        forlocalInsert.add(servercopy);
                    }
                }
            }
            // Second pass walks serverList, not serverMap, so the removals above do not affect it.
            // Any server user with no local copy is queued for a local insert.
            for (User serverCopy : serverList) {
                User localcopy = localMap.remove(serverCopy.id);
                if (localcopy == null) {
                    forlocalInsert.add(serverCopy);
                }
            }

            // The server USN is stored before the local writes and even when nothing is queued. If
            // saving a user then throws, the generic catch swallows it and the next run starts
            // after this USN.
            saveUserUSN(serverResponse.getUsn());
            if (forlocalInsert.size() > 0) {
                saveUsersLocal(forlocalInsert, serverResponse.getUsn());
            }
        } catch (RetrofitError e) {
            // RetrofitError is rethrown so callSyncAll aborts the remaining steps and broadcasts
            // the failure. Any other exception is logged and this step returns normally, letting
            // later steps run.
            throw e;
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("Spotlight Log: ", TAG + "> syncCategories > Error parsing feed: "
                    + e.toString());
            return;
        }
        Log.d("Spotlight Log: ", TAG + "> syncCategories > done");
    }

    /**
     * Each row is stamped with the server USN before saving. Example: stored USN 40, server
     * answers 45. Rows are saved with 45, and once 45 is stored the "> 45" query no longer returns
     * them as unsynced.
     */
    private void saveUsersLocal(List<User> forlocalUpdate, long usn) {
        Log.d("Spotlight Log: ", TAG
                + "> To update on Server > saveUnsubsLocal  > forlocalUpdate "
                + forlocalUpdate.size());
        for (User fg : forlocalUpdate) {
            fg.setUpdateSequenceNumber(usn);
            saveUser(fg);
        }
    }

    /**
     * Null users are ignored. An entry with the same id is replaced by the new object.
     */
    public void setBuddyCache(User user) {
        if (user != null) {
            if (buddies.containsKey(user.id)) {
                buddies.remove(user.id);
            }
            buddies.put(user.id, user);
        }
    }

    public void loginUser(final Context ctx, User newUser) {


        ServerFunctionality service = CommonStuff.startServerInterface();
        if (service != null) {
            service.createUser(newUser, new Callback<LoginResponse>() {
                @Override
                public void success(LoginResponse loginResponse,
                        Response response) {
                    // Runs asynchronously. The new user becomes current, is cached and saved
                    // before listeners are told.
                    User createdUser = loginResponse.getUser();
                    Settings.setCurrentUser(createdUser);
                    setBuddyCache(createdUser);
                    saveUser(createdUser);

                    Intent intent = new Intent(
                            "com.ralvenia.spotlight.jalise.intent.action.USER_CREATED_STATUS");
                    // The extras carry the values returned by PCCCommonCache.put, not the objects
                    // themselves, so receivers must read them back through that cache.
                    intent.putExtra("com.ralvenia.spotlight.jalise.intent.CREATED_USER_KEY",
                            PCCCommonCache.put(createdUser));
                    intent.putExtra("com.ralvenia.spotlight.jalise.intent.LOGIN_RESPONSE",
                            PCCCommonCache.put(loginResponse));
                    intent.putExtra("com.ralvenia.spotlight.jalise.intent.SUCCESS", true);
                    LocalBroadcastManager.getInstance(ctx)
                            .sendBroadcast(intent);

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    Log.e("Spotlight Log: ", TAG + "> lookup> failed " + retrofitError.getMessage());
                    Crashlytics.logException(retrofitError);

                    // The failed login is reported only when a verified number exists.
                    String phoneNumber = Settings.getInstance().getVerifiedNumber();
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        Answers.getInstance().logLogin(new LoginEvent()
                                        .putSuccess(false)
                                        .putCustomAttribute("Phone Number", phoneNumber)
                        );
                    }


                    Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR");
                    intent.putExtra("popupMessage",
                            mContext.getResources().getString(R.string.status_message_create_user_failed));
                    intent.putExtra("com.ralvenia.spotlight.jalise.intent.EXTRA_POPUP_CLOSE_ACTIVITY", false); //dont close activity, let the user have another go
                    // A sticky broadcast, so a receiver registered after the failure still gets
                    // the error message.
                    ctx.sendStickyBroadcast(intent);
                }
            });
        }
    }

    /**
     * Steps run in this order on the calling thread. The first exception that escapes skips every
     * later step, including doduedilligence, so the pending-sync flag stays set.
     */
    public void callSyncAll() {


        final ServerFunctionality service = CommonStuff.startServerInterface();
        // This local interface is only checked for null; the sync steps use the service field.
        if (service != null) {
            User cu = Settings.getCurrentUser();
            if (cu != null) {
                try {
                    syncUsers();
                    syncCategories();
                    syncSubjectMatters();
                    syncSCategories();
                    syncSubjectMatterLikes();
                    syncSubjectMatterViews();
                    syncPhoneNumbers();

                    syncRCategories();
                    syncReviews();

                    syncComments();
                    syncLikes();
                    syncViews();
                    syncMyReviewRequestsCategories();
                    syncMyReviewRequests();

                    // Derived values are computed only after all data steps have finished, so they
                    // see the merged rows.
                    computeSnippetForReviews();
                    computeSummaryForSubjectMatters();
                    doduedilligence();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                    // Also sticky, so a screen opened after a failed background sync still sees
                    // the message.
                    Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR");
                    intent.putExtra("popupMessage",
                            mContext.getResources().getString(R.string.status_message_sync_failed));
                    mContext.sendStickyBroadcast(intent);//broadcast it
                }
            }
        }
    }

    /**
     * Only reached when every sync step completed without throwing. It clears the pending flag and
     * marks that a full sync has run.
     */
    private void doduedilligence() {
        Settings.setHasPendingSync(false);
        Settings.getInstance().setHasRunSynchAtleastOnce();


        Account[] accArray;
        AccountManager mAccountManager;
        SyncAdapterType[] types = ContentResolver.getSyncAdapterTypes();
        // Accounts are listed per sync adapter type, so an account whose type serves several
        // adapters is visited more than once.
        for (SyncAdapterType type : types) {

            mAccountManager = AccountManager.get(PCCApplication.getAppContext());
            accArray = mAccountManager.getAccountsByType(type.accountType);
            // turn contacts sync on for every account where it is not syncable yet
            for (Account acc : accArray) {
                int contactSynckOn = ContentResolver.getIsSyncable(acc, "com.android.contacts");
                // getIsSyncable returns a positive value when syncable, 0 when not and a negative
                // value when unknown. Both of the last two trigger the enable call.
                if (contactSynckOn <= 0) {
                    CommonStuff.enableContactsIfWasNotSwitchedONSync(acc);
                }
            }
        }
    }

    public List<SubjectMatterView> getAllSubjectMatterViewsForUSN(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getAllSubjectMatterCategoryForUSN");

        Cursor cursor = null;
        SubjectMatterView subjectMatterView = null;
        List<SubjectMatterView> list = new ArrayList<SubjectMatterView>();
        try {

            // The comparison is strict, so rows stamped with exactly the stored USN count as
            // already synced.
            String selectQuery = "SELECT * FROM subject_matter_views WHERE updateSequenceNumber >?";
            cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{usn});

            if (cursor.moveToFirst()) {
                do {
                    subjectMatterView = new SubjectMatterView();
                    subjectMatterView.setUniqueID(cursor.getString(cursor
                            .getColumnIndex("uniqueID")));

                    subjectMatterView.setSubject_matter_uniqueid(cursor.getString(cursor
                            .getColumnIndex("subject_matter_Id")));

                    String createdDate = cursor.getString(cursor
                            .getColumnIndex("commentDate"));
                    String updatedDate = cursor.getString(cursor
                            .getColumnIndex("updateDate"));


                    subjectMatterView.setCreatedDate(CommonStuff
                            .parseDateTime(createdDate));
                    subjectMatterView.setUpdatedDate(CommonStuff
                            .parseDateTime(updatedDate));
                    subjectMatterView.setUpdateSequenceNumber(cursor.getInt(cursor
                            .getColumnIndex("updateSequenceNumber")));


                    // Adding view to list
                    list.add(subjectMatterView);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Category Data for Subject is empty!");
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            // Closing is guarded separately so a failure there cannot replace the returned list.
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ex) {
            }
        }

        return list;
    }

    public List<SubjectMatterView> getUnsycnedSubjectMatterViewsList() {

        String usn = getSubjectMatterViewUSN();
        return getAllSubjectMatterViewsForUSN(usn);

    }

    /**
     * Despite the name, this returns only rows whose USN is above the stored view USN, not every
     * local view. Both sides of the comparison are therefore limited to changes since the last
     * stored USN.
     */
    private List<SubjectMatterView> getlocalSubjectMatterViewsList() {

        return getUnsycnedSubjectMatterViewsList();
    }

    @SuppressWarnings("unchecked")
    private ServerResponse<SubjectMatterView> getSubjectMatterViewsListFromServer() {

        if (service == null) {
            service = CommonStuff.startServerInterface();
        }
        // Same stored USN as the local query, so the local and server lists cover the same window.
        String usn = getSubjectMatterViewUSN();
        return service.getSubjectMatterViews(usn);
    }

    private void saveSubjectMatterViewsLocal(List<SubjectMatterView> forlocalUpdate,
            long usn) {
        Log.d("Spotlight Log: ", TAG
                + "> To update on Server > saveReviewViewsLocal > forlocalUpdate "
                + forlocalUpdate.size());
        for (SubjectMatterView fg : forlocalUpdate) {
            fg.setUpdateSequenceNumber(usn);
            PCCDbSource.getInstance().saveSubjectMatterView(fg);
        }
    }

    private void saveSubjectMatterViewsRemote(List<SubjectMatterView> forserverInsert,
            final long usn) {
        Log.d("Spotlight Log: ", TAG
                + "> To update on Server > saveReviewViewsRemote > forserverInsert "
                + forserverInsert.size());
        if (service == null) {
            service = CommonStuff.startServerInterface();
        }

        // With no current user nothing is sent and no USN is stored, so the queued views remain
        // unsynced.
        User cu = Settings.getCurrentUser();
        if (cu != null) {
            Log.d("Spotlight Log: ", TAG + "> saveReviewViewsRemote> inserting "
                    + forserverInsert.size());
            service.saveSubjectMatterViews(forserverInsert,
                    new Callback<ServerResponse<ReviewView>>() {
                        @Override
                        public void success(ServerResponse<ReviewView> updateServerResponse,
                                Response response) {
                            Log.d("Spotlight Log: ", TAG
                                    + "> saveReviewViewsRemote> inserted successfully");
                            // Runs asynchronously after syncSubjectMatterViews has returned. The
                            // failure path stores no USN.
                            saveSubjectMatterViewUSN(usn);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            Log.e("Spotlight Log: ", TAG
                                    + "> saveReviewViewsRemote> failed " + retrofitError.getMessage());
                            retrofitError.printStackTrace();
                            Crashlytics.logException(retrofitError);

                        }
                    });
        } else {
            Log.d("Spotlight Log: ", TAG + "> current user is null ");
        }
    }

    @SuppressWarnings("unchecked")
    public void syncSubjectMatterViews() {

        try {
            List<SubjectMatterView> localItemsList = getlocalSubjectMatterViewsList();
            Log.d("Spotlight Log: ", TAG + "> syncViews > getlocalSubjectMatterViewsList "
                    + localItemsList.size());
            HashMap<String, SubjectMatterView> localMap = new HashMap<String, SubjectMatterView>();
            for (SubjectMatterView fg : localItemsList) {
                localMap.put(fg.getUniqueID(), fg);
            }

            ServerResponse<SubjectMatterView> serverResponse = getSubjectMatterViewsListFromServer();
            List<SubjectMatterView> serverList = serverResponse.getReturnedData();
            Log.d("Spotlight Log: ", TAG
                    + "> syncViews > getSubjectMatterViewsListFromServer " + serverList.size());
            HashMap<String, SubjectMatterView> serverMap = new HashMap<String, SubjectMatterView>();
            for (SubjectMatterView fg : serverList) {
                serverMap.put(fg.getUniqueID(), fg);
            }

            List<SubjectMatterView> forserverInsert = new ArrayList<SubjectMatterView>();
            List<SubjectMatterView> forlocalInsert = new ArrayList<SubjectMatterView>();

            // Views sync both ways. A local view missing from the server batch is queued for
            // upload; one with an older date than its server copy is replaced by it.
            for (SubjectMatterView localcopy : localItemsList) {
                SubjectMatterView servercopy = serverMap.remove(localcopy.getUniqueID());
                if (servercopy != null) {
                    DateTime updateDate = localcopy.getUpdatedDate();
                    DateTime server_updateDate = servercopy.getUpdatedDate();
                    if ((updateDate == null && server_updateDate != null)
                            || (updateDate != null && server_updateDate != null && server_updateDate
                            .isAfter(updateDate))) {
                        forlocalInsert.add(servercopy);
                    }
                } else {
                    forserverInsert.add(localcopy);
                }
            }
            // Mirror of the first pass. For each id only one direction can fire, because a pull
            // needs the server date to be newer and a push needs the local date to be newer.
            for (SubjectMatterView serverCopy : serverList) {
                SubjectMatterView localcopy = localMap.remove(serverCopy.getUniqueID());
                if (localcopy != null) {
                    DateTime server_updateDate = serverCopy.getUpdatedDate();
                    DateTime updateDate = localcopy.getUpdatedDate();

                    if ((server_updateDate == null && updateDate != null)
                            || (updateDate != null && server_updateDate != null && updateDate
                            .isAfter(server_updateDate))) {
                        forserverInsert.add(localcopy);
                    }
                } else {
                    forlocalInsert.add(serverCopy);
                }
            }

            if (forlocalInsert.size() > 0) {
                saveSubjectMatterViewsLocal(forlocalInsert, serverResponse.getUsn());
            }
            // The stored USN moves forward here only when there is nothing to upload. Otherwise it
            // is written in the upload's success callback, so a failed upload leaves it unchanged
            // and the same views are offered again next run.
            if (forserverInsert.size() > 0) {
                saveSubjectMatterViewsRemote(forserverInsert, serverResponse.getUsn());
            } else {
                saveSubjectMatterViewUSN(serverResponse.getUsn());
            }
        } catch (RetrofitError e) {
            throw e;
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("Spotlight Log: ", TAG + "> syncViews > Error parsing feed: " + e.toString());
            return;
        }
        Log.d("Spotlight Log: ", TAG + "> syncViews > done");
    }

    @SuppressWarnings("unchecked")
    public void syncSCategories() {

        try {
            List<SubjectMatterCategory> localItemsList = getlocalSCategoryList();
            Log.d("Spotlight Log: ", TAG + "> syncSCategories > getlocalSCategoryList "
                    + localItemsList.size());
            HashMap<String, SubjectMatterCategory> localMap = new HashMap<String, SubjectMatterCategory>();
            for (SubjectMatterCategory fg : localItemsList) {
                localMap.put(fg.getUniqueID(), fg);
            }

            ServerResponse<SubjectMatterCategory> serverResponse = getSCategorysListFromServer();
            List<SubjectMatterCategory> serverList = serverResponse.getReturnedData();

            Log.d("Spotlight Log: ", TAG
                    + "> syncSCategories > getSCategorysListFromServer " + serverList.size());
            HashMap<String, SubjectMatterCategory> serverMap = new HashMap<String, SubjectMatterCategory>();
            for (SubjectMatterCategory fg : serverList) {
                serverMap.put(fg.getUniqueID(), fg);
            }

            List<SubjectMatterCategory> forserverInsert = new ArrayList<SubjectMatterCategory>();
            List<SubjectMatterCategory> forlocalInsert = new ArrayList<SubjectMatterCategory>();

            for (SubjectMatterCategory localcopy : localItemsList) {
                SubjectMatterCategory servercopy = serverMap.remove(localcopy.getUniqueID());
                if (servercopy != null) {
                    DateTime updateDate = localcopy.getUpdatedDate();
                    DateTime server_updateDate = servercopy.getUpdatedDate();
                    if ((updateDate == null && server_updateDate != null)
                            || (updateDate != null && server_updateDate != null && server_updateDate
                            .isAfter(updateDate))) {
                        forlocalInsert.add(servercopy);
                    }
                } else {
                    forserverInsert.add(localcopy);
                }
            }
            // Same two-pass merge as the views: server-only categories are pulled, newer local
            // ones are pushed.
            for (SubjectMatterCategory serverCopy : serverList) {
                SubjectMatterCategory localcopy = localMap.remove(serverCopy.getUniqueID());
                if (localcopy != null) {
                    DateTime server_updateDate = serverCopy.getUpdatedDate();
                    DateTime updateDate = localcopy.getUpdatedDate();

                    // If the server date is null and the local date is set, the first clause
                    // already holds, so isAfter is only reached with a non-null server date.
                    if ((server_updateDate == null && updateDate != null)
                            || (updateDate != null && updateDate
                            .isAfter(server_updateDate))) {
                        forserverInsert.add(localcopy);
                    }
                } else {
                    forlocalInsert.add(serverCopy);
                }
            }

            if (forlocalInsert.size() > 0) {
                saveSCategoriesLocal(forlocalInsert, serverResponse.getUsn());
            }
            // As with views, the category USN is stored directly only when nothing needs
            // uploading.
            if (forserverInsert.size() > 0) {
                saveSCategoriesRemote(forserverInsert, serverResponse.getUsn());
            } else {
                saveSubjectCatUSN(serverResponse.getUsn());
            }
        } catch (RetrofitError e) {
            throw e;
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.e("Spotlight Log: ", TAG + "> syncSCategories > Error parsing feed: " + e.toString());
            return;
        }
        Log.d("Spotlight Log: ", TAG + "> syncSCategories > done");
    }

    public List<SubjectMatterCategory> getAllSubjectMatterCategoryForUSN(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getAllSubjectMatterCategoryForUSN");

        Cursor cursor = null;
        SubjectMatterCategory categorySM = null;
        List<SubjectMatterCategory> list = new ArrayList<SubjectMatterCategory>();
        try {

            String selectQuery = "SELECT * FROM subject_matters_categories WHERE updateSequenceNumber >?";
            cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{usn});

            if (cursor.moveToFirst()) {
                do {
                    categorySM = new SubjectMatterCategory();
                    categorySM.setUniqueID(cursor.getString(cursor
                            .getColumnIndex("uniqueID")));

                    categorySM.setSubject_matter_uniqueid(cursor.getString(cursor
                            .getColumnIndex("subjectMatterID")));
                    categorySM.setCategory_uniqueid(cursor.getString(cursor
                            .getColumnIndex("categoryID")));

                    String createdDate = cursor.getString(cursor
                            .getColumnIndex("createdDate"));
                    String updatedDate = cursor.getString(cursor
                            .getColumnIndex("updatedDate"));


                    categorySM.setCreatedDate(CommonStuff
                            .parseDateTime(createdDate));
                    categorySM.setUpdatedDate(CommonStuff
                            .parseDateTime(updatedDate));
                    categorySM.setUpdateSequenceNumber(cursor.getInt(cursor
                            .getColumnIndex("updateSequenceNumber")));


                    // Adding category to list
                    list.add(categorySM);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Category Data for Subject is empty!");
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception ex) {
            }
        }

        return list;
    }

    public List<SubjectMatterCategory> getUnsycnedSubjectMatterCategoriesList() {

        String usn = getSubjectCatUSN();
        return getAllSubjectMatterCategoryForUSN(usn);

    }

    /**
     * Returns only categories above the stored category USN, the same number sent to the server
     * below.
     */
    private List<SubjectMatterCategory> getlocalSCategoryList() {

        return getUnsycnedSubjectMatterCategoriesList();
    }

    @SuppressWarnings("unchecked")
    private ServerResponse<SubjectMatterCategory> getSCategorysListFromServer() {

        if (service == null) {
            service = CommonStuff.startServerInterface();
        }
        String usn = getSubjectCatUSN();
        return service.getSCategories(usn);
    }

    public static Uri SUBJECT_MATTER_CATEGORY_URI = Uri.withAppendedPath(
            CONTENT_URI, "subject_matters_categories");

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
