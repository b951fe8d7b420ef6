package com.ralvenia.spotlight.jalise.syncadapter.providers;
import android.content.ContentProvider;
import android.content.UriMatcher;
import java.util.HashMap;

/**
 * Content provider whose Uri table and projection maps are built once in the static block when the
 * class loads. Every instance shares them, so they are complete before any provider method can
 * run.
 */
public class PCCDataContentProvider extends ContentProvider {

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



}
