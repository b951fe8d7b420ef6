/*
 * Builds and migrates the app's on-device SQLite schema through Android's SQLiteOpenHelper. The
 * constructor only records the file name and version. The framework opens the file lazily: for a
 * file that does not exist yet it calls onCreate once, which creates the tables and their
 * single-column indexes in order. For a file stamped with an older version it calls onUpgrade,
 * which moves the schema forward one version at a time through upgradeFromV1ToV2 and the
 * execSingleSqlStatementDb wrapper. A fresh install never passes through onUpgrade, so onCreate
 * has to contain everything the upgrade steps add, here the Categories url column and the
 * subject_matter_photos_info table.
 */
package com.ralvenia.spotlight.jalise.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The framework compares the schema version stored in the database file with DATABASE_VERSION to
 * choose between onCreate, onUpgrade or neither. The class keeps no state beyond what the
 * superclass holds, and nothing is opened until getWritableDatabase or getReadableDatabase is
 * first called.
 */
public class PCCDBHelper extends SQLiteOpenHelper {

    /**
     * File name inside the app's private databases directory. Changing it makes the helper build a
     * new, empty database through onCreate instead of reopening the existing file, and the old
     * data stays behind in the old file.
     */
    private static final String DATABASE_NAME = "spotlight.db";
    /**
     * Stored in the database's user_version after a successful create or upgrade. When an
     * installed database holds 1 and this is 2, the framework calls onUpgrade(db, 1, 2). Raising
     * it to 3 needs a matching case 3 in onUpgrade and the same schema change in onCreate;
     * otherwise version-2 databases are stamped 3 with no schema change.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Passing null as the cursor factory gives queries the default cursor type. Nothing is opened
     * or created here, so a bad statement in onCreate or onUpgrade shows up at the first database
     * request, not at construction.
     */
    public PCCDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file is new, inside a transaction the framework opens. If any
     * statement below throws, the whole schema is rolled back and the open call fails, rather than
     * leaving a half-built database. Statements run in textual order, and each index follows its
     * table because CREATE INDEX on a table that does not exist yet fails.
     */
    @Override
    public void onCreate(SQLiteDatabase db){

        // Rows get an auto-assigned _id, and uniqueID has no UNIQUE constraint, so two inserts
        // with the same uniqueID give two rows. longitude, latitude and the five star totals are
        // declared TEXT, so SQLite keeps them as strings and orders them lexically, for example
        // '10' before '9', unless a query casts them.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "callerInfo" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "uniqueID" + " TEXT , "
                        + "telephoneNumber" + " TEXT , "
                        + "subjectmattername" + " TEXT , "
                        + "photopath" + " TEXT , "
                        + "email" + " TEXT , "
                        + "address" + " TEXT , "
                        + "description" + " TEXT , "
                        + "ypID" + " TEXT , "
                        + "website" + " TEXT , "
                        + "video" + " TEXT , "
                        + "urlBanner" + " TEXT , "
                        + "title" + " TEXT , "
                        + "smsToCall" + " TEXT , "
                        + "smsToCallLA" + " TEXT , "
                        + "nic" + " TEXT , "
                        + "mapTooltip" + " TEXT , "
                        + "longitude" + " TEXT , "
                        + "latitude" + " TEXT , "
                        + "nExtras" + " TEXT , "
                        + "logoURL" + " TEXT , "
                        + "logoFile" + " TEXT , "
                        + "local" + " TEXT , "
                        + "facebookURL" + " TEXT , "
                        + "linkedInURL" + " TEXT , "
                        + "instagram" + " TEXT , "
                        + "twitter" + " TEXT , "
                        + "isBusiness" + " INTEGER, "
                        + "all_five_star" + " TEXT, "
                        + "all_four_star" + " TEXT, "
                        + "all_three_star" + " TEXT, "
                        + "all_two_star" + " TEXT, "
                        + "all_one_star" + " TEXT, "
                        + "pending" + " INTEGER, "
                        + "lastSyncTime" + " TEXT, "
                        + "gps_location" + " TEXT , "
                        + "gps_full_address" + " TEXT , "
                        + "gps_lat_long" + " TEXT , "
                        + "created_by_user_id" + " TEXT, "
                        + "updated_by_user_id" + " TEXT, "
                        + "createdDate" + " TEXT, "
                        + "updatedDate" + " TEXT, "
                        + "updateSequenceNumber" + " INTEGER "
                        + ");"
        );
        // Concatenates to CREATE INDEX IF NOT EXISTS  IDX_callerInfo_telephoneNumber ON
        // callerInfo(telephoneNumber); Index names share one namespace across the whole schema, so
        // building them from table plus column keeps them distinct. The parser ignores the doubled
        // space after EXISTS.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "callerInfo" + "_" + "telephoneNumber" + " ON " + "callerInfo" + "(" + "telephoneNumber" + ");");
        // Lets queries that filter or order callerInfo by updateSequenceNumber, such as
        // updateSequenceNumber > ?, seek through the index instead of scanning every row. Many
        // tables below repeat this index.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "callerInfo" + "_" + "updateSequenceNumber" + " ON " + "callerInfo" + "(" + "updateSequenceNumber" + ");");

        // subject_matter_id and requestID hold other rows' identifiers as TEXT with no FOREIGN KEY
        // clause, so SQLite does not check them, and deleting a referenced row leaves these rows
        // in place. review_rank has REAL affinity, so 4 is read back as 4.0. path has INTEGER
        // affinity: the string '12' is stored as the integer 12, while a non-numeric string stays
        // text.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "reviews" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "stars" + " INTEGER , "
                        + "edited" + " TEXT , "
                        + "reviewtext" + " TEXT , "
                        + "status" + " INTEGER , "
                        + "subject_matter_id" + " TEXT , "
                        + "hasImage" + " INTEGER , "
                        + "path" + " INTEGER , "
                        + "viewcount" + " TEXT , "
                        + "likecount" + " INTEGER , "
                        + "commentcount" + " INTEGER , "
                        + "gps_location" + " TEXT , "
                        + "gps_lat_long" + " TEXT , "
                        + "gps_full_address" + " TEXT , "
                        + "task_end_date" + " TEXT , "
                        + "task_start_date" + " TEXT , "
                        + "task_no_of_days" + " TEXT , "
                        + "review_rank" + " REAL , "
                        + "uniqueID" + " TEXT , "
                        + "creationDate" + " TEXT , "
                        + "updateDate" + " TEXT , "
                        + "created_by_user_id" + " TEXT, "
                        + "updated_by_user_id" + " TEXT, "
                        + "pending" + " INTEGER, "
                        + "from_request" + " INTEGER, "
                        + "requestID" + " TEXT, "
                        + "lastSyncTime" + " TEXT, "
                        + "updateSequenceNumber" + " INTEGER"
                        + ");"
        );
        // Each of these indexes speeds lookups on its column, such as all reviews for one
        // subject_matter_id or one creator. Each also adds work to every insert and update on
        // reviews.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviews" + "_" + "requestID" + " ON " + "reviews" + "(" + "requestID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviews" + "_" + "updateSequenceNumber" + " ON " + "reviews" + "(" + "updateSequenceNumber" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviews" + "_" + "subject_matter_id" + " ON " + "reviews" + "(" + "subject_matter_id" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviews" + "_" + "created_by_user_id" + " ON " + "reviews" + "(" + "created_by_user_id" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviews" + "_" + "updated_by_user_id" + " ON " + "reviews" + "(" + "updated_by_user_id" + ");");


        // Holds a flattened review row: the review's own counts and text, the subject's name,
        // numbers and avatar, the author's name, avatar and distance, and text, author, avatar and
        // distance for comment slots 1 and 2. Those values are read from one row instead of joined
        // from other tables. reviewCategoriesNames and reviewCategoriesIds are single TEXT
        // columns, so several categories have to be packed into one string by the writer.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "reviewSnippets" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "uniqueID" + " TEXT , "
                        + "viewcount" + " INTEGER , "
                        + "commentcount" + " INTEGER , "
                        + "likecount" + " INTEGER , "
                        + "stars" + " INTEGER , "
                        + "reviewtext" + " TEXT , "
                        + "status" + " INTEGER , "
                        + "path" + " TEXT , "
                        + "hasImage" + " INTEGER , "
                        + "has_been_liked_by_current_user" + " INTEGER , "
                        + "subject_matter_id" + " TEXT , "
                        + "reviewCategoriesNames" + " TEXT, "
                        + "reviewCategoriesIds" + " TEXT, "
                        + "requestID" + " TEXT, "
                        + "from_request" + " INTEGER, "
                        + "subject_matter_name" + " TEXT , "
                        + "subject_matter_numbers" + " TEXT , "
                        + "subject_matter_avatar" + " TEXT , "
                        + "comment1Text" + " TEXT , "
                        + "comment1UserName" + " TEXT , "
                        + "comment1Avatar" + " TEXT , "
                        + "comment1Distance" + " TEXT , "
                        + "comment2Text" + " TEXT , "
                        + "comment2UserName" + " TEXT , "
                        + "comment2Avatar" + " TEXT , "
                        + "comment2Distance" + " TEXT , "
                        + "created_by_user_id" + " TEXT , "
                        + "created_by_user_avatar" + " TEXT , "
                        + "created_by_user_name" + " TEXT , "
                        + "created_by_user_distance" + " TEXT , "
                        + "gps_location" + " TEXT , "
                        + "updateDate" + " TEXT , "
                        + "creationDate" + " TEXT , "
                        + "review_rank" + " INTEGER "
                        + ");"
        );
        // requestID and uniqueID are indexed here so that a snippet can be found by either
        // identifier without a full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewSnippets" + "_" + "requestID" + " ON " + "reviewSnippets" + "(" + "requestID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewSnippets" + "_" + "uniqueID" + " ON " + "reviewSnippets" + "(" + "uniqueID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewSnippets" + "_" + "subject_matter_id" + " ON " + "reviewSnippets" + "(" + "subject_matter_id" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewSnippets" + "_" + "created_by_user_id" + " ON " + "reviewSnippets" + "(" + "created_by_user_id" + ");");
        // This index helps only comparisons against the whole packed string, such as
        // reviewCategoriesIds = ?. A search like LIKE '%x%' inside the string cannot use it
        // because the pattern begins with a wildcard.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewSnippets" + "_" + "reviewCategoriesIds" + " ON " + "reviewSnippets" + "(" + "reviewCategoriesIds" + ");");
        // review_rank has INTEGER affinity here but REAL in reviews. A value such as 3.5 is still
        // stored as a real because converting it would lose the fraction, while 4.0 is stored as
        // the integer 4.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewSnippets" + "_" + "review_rank" + " ON " + "reviewSnippets" + "(" + "review_rank" + ");");
        // updateDate is TEXT, so this index orders by string comparison. Dates sort
        // chronologically through it only when written in a fixed-width, most-significant-first
        // form such as ISO 8601.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewSnippets" + "_" + "updateDate" + " ON " + "reviewSnippets" + "(" + "updateDate" + ");");

        // Each row pairs one review_id with one category_id. The pair has no UNIQUE constraint, so
        // writing the same pairing twice stores two rows, and a join through this table then
        // returns that review twice for the category.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "reviews_categories" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "review_id" + " TEXT , "
                        + "category_id" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "createdDate" + " TEXT , "
                        + "updateDate" + " TEXT , "
                        + "created_by_user_id" + " TEXT , "
                        + "updated_by_user_id" + " TEXT , "
                        + "gps_location" + " TEXT , "
                        + "gps_full_address" + " TEXT , "
                        + "gps_lat_long" + " TEXT , "
                        + "lastSyncTime" + " TEXT , "
                        + "pending" + " INTEGER , "
                        + "updateSequenceNumber" + " INTEGER"
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviews_categories" + "_" + "updateSequenceNumber" + " ON " + "reviews_categories" + "(" + "updateSequenceNumber" + ");");
        // Separate single-column indexes on review_id and category_id let lookups go either way,
        // from a review to its categories or from a category to its reviews, and each direction
        // uses an index.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviews_categories" + "_" + "review_id" + " ON " + "reviews_categories" + "(" + "review_id" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviews_categories" + "_" + "category_id" + " ON " + "reviews_categories" + "(" + "category_id" + ");");


        // Rows carry a category_id, a subject_matter_id and one-to-five star counts plus
        // average_stars, all declared TEXT. Adding them in SQL still works because SQLite converts
        // numeric text for arithmetic, but MAX and ORDER BY on these columns compare the values as
        // strings.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "reviews_categories_subject" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "category_id" + " TEXT , "
                        + "lastSyncTime" + " TEXT , "
                        + "one_stars" + " TEXT , "
                        + "two_stars" + " TEXT , "
                        + "three_stars" + " TEXT , "
                        + "four_stars" + " TEXT , "
                        + "five_stars" + " TEXT , "
                        + "average_stars" + " TEXT , "
                        + "gps_location" + " TEXT , "
                        + "lastUpdateDate" + " TEXT , "
                        + "subject_matter_id" + " TEXT , "
                        + "updateSequenceNumber" + " INTEGER"
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviews_categories_subject" + "_" + "updateSequenceNumber" + " ON " + "reviews_categories_subject" + "(" + "updateSequenceNumber" + ");");
        // Only category_id and updateSequenceNumber are indexed on this table, so a filter on
        // subject_matter_id alone reads every row.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviews_categories_subject" + "_" + "category_id" + " ON " + "reviews_categories_subject" + "(" + "category_id" + ");");


        // Each row references a review through review_id and records who created and last updated
        // it, the location fields and the dates. Counting rows for one review_id uses the
        // review_id index below instead of a scan.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "views" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "gps_location" + " TEXT , "
                        + "gps_lat_long" + " TEXT , "
                        + "gps_full_address" + " TEXT , "
                        + "review_id" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "created_by_user_id" + " TEXT , "
                        + "updated_by_user_id" + " TEXT , "
                        + "commentDate" + " TEXT , "
                        + "updateDate" + " TEXT , "
                        + "lastSyncTime" + " TEXT , "
                        + "pending" + " INTEGER, "
                        + "updateSequenceNumber" + " INTEGER"
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "views" + "_" + "updateSequenceNumber" + " ON " + "views" + "(" + "updateSequenceNumber" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "views" + "_" + "review_id" + " ON " + "views" + "(" + "review_id" + ");");


        // Same layout as views except for the date column names. Nothing stops several rows with
        // the same review_id and created_by_user_id, so any one-per-user rule has to be kept by
        // the code that inserts.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "likes" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "commentDate" + " TEXT , "
                        + "gps_location" + " TEXT , "
                        + "gps_full_address" + " TEXT , "
                        + "gps_lat_long" + " TEXT , "
                        + "review_id" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "updatedDate" + " TEXT , "
                        + "created_by_user_id" + " TEXT , "
                        + "updated_by_user_id" + " TEXT , "
                        + "lastSyncTime" + " TEXT , "
                        + "pending" + " INTEGER , "
                        + "updateSequenceNumber" + " INTEGER"
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "likes" + "_" + "updateSequenceNumber" + " ON " + "likes" + "(" + "updateSequenceNumber" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "likes" + "_" + "review_id" + " ON " + "likes" + "(" + "review_id" + ");");


        // Same layout as likes plus CommentText. SQLite matches column names case-insensitively,
        // so commentText in a query refers to this same column.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "comments" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "commentDate" + " TEXT , "
                        + "gps_location" + " TEXT , "
                        + "gps_lat_long" + " TEXT , "
                        + "gps_full_address" + " TEXT , "
                        + "review_id" + " TEXT , "
                        + "CommentText" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "updatedDate" + " TEXT , "
                        + "created_by_user_id" + " TEXT , "
                        + "updated_by_user_id" + " TEXT , "
                        + "lastSyncTime" + " TEXT , "
                        + "pending" + " INTEGER , "
                        + "updateSequenceNumber" + " INTEGER"
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "comments" + "_" + "updateSequenceNumber" + " ON " + "comments" + "(" + "updateSequenceNumber" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "comments" + "_" + "review_id" + " ON " + "comments" + "(" + "review_id" + ");");


        // Same layout as views, but rows point at a subject through subject_matter_Id. SQLite
        // identifiers are case-insensitive, so queries written with subject_matter_id, the
        // spelling used by other tables, still resolve here.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "subject_matter_views" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "gps_location" + " TEXT , "
                        + "gps_lat_long" + " TEXT , "
                        + "gps_full_address" + " TEXT , "
                        + "subject_matter_Id" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "created_by_user_id" + " TEXT , "
                        + "updated_by_user_id" + " TEXT , "
                        + "commentDate" + " TEXT , "
                        + "updateDate" + " TEXT , "
                        + "lastSyncTime" + " TEXT , "
                        + "pending" + " INTEGER, "
                        + "updateSequenceNumber" + " INTEGER"
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "subject_matter_views" + "_" + "updateSequenceNumber" + " ON " + "subject_matter_views" + "(" + "updateSequenceNumber" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "subject_matter_views" + "_" + "subject_matter_Id" + " ON " + "subject_matter_views" + "(" + "subject_matter_Id" + ");");

        // Same layout as likes, with subject_matter_Id in place of review_id and likeDate in place
        // of commentDate.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "subject_matter_likes" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "likeDate" + " TEXT , "
                        + "gps_location" + " TEXT , "
                        + "gps_full_address" + " TEXT , "
                        + "gps_lat_long" + " TEXT , "
                        + "subject_matter_Id" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "updatedDate" + " TEXT , "
                        + "created_by_user_id" + " TEXT , "
                        + "updated_by_user_id" + " TEXT , "
                        + "lastSyncTime" + " TEXT , "
                        + "pending" + " INTEGER , "
                        + "updateSequenceNumber" + " INTEGER"
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "subject_matter_likes" + "_" + "updateSequenceNumber" + " ON " + "subject_matter_likes" + "(" + "updateSequenceNumber" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "subject_matter_likes" + "_" + "subject_matter_Id" + " ON " + "subject_matter_likes" + "(" + "subject_matter_Id" + ");");

        // parent_category_id is an unconstrained TEXT column, so a row may point at a parent that
        // is absent. url is part of the fresh schema here because a new file gets onCreate and not
        // onUpgrade. upgradeFromV1ToV2 adds the same column to version-1 databases, so the two
        // definitions must change together.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "Categories" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "parent_category_id" + " TEXT , "
                        + "alias" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "ypID" + " TEXT , "
                        + "quickExploreID" + " INTEGER, "
                        + "title" + " TEXT , "
                        + "url" + " TEXT , "
                        + "category_type" + " INTEGER , "
                        + "review_count" + " TEXT , "
                        + "hasBeenAssignedToPlace" + " INTEGER , "
                        + "updateDate" + " TEXT , "
                        + "creationDate" + " TEXT, "
                        + "updated_by_user_id" + " TEXT , "
                        + "created_by_user_id" + " TEXT, "
                        + "lastSyncTime" + " TEXT , "
                        + "isLocalized" + " INTEGER, "
                        + "pending" + " INTEGER, "
                        + "active" + " INTEGER, "
                        + "updateSequenceNumber" + " INTEGER"
                        + ");"
        );
        // category_type and parent_category_id are indexed so that listing categories of one type
        // or the children of one parent avoids a full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "Categories" + "_" + "category_type" + " ON " + "Categories" + "(" + "category_type" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "Categories" + "_" + "updateSequenceNumber" + " ON " + "Categories" + "(" + "updateSequenceNumber" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "Categories" + "_" + "quickExploreID" + " ON " + "Categories" + "(" + "quickExploreID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "Categories" + "_" + "parent_category_id" + " ON " + "Categories" + "(" + "parent_category_id" + ");");
        // The title index serves equality matches and ORDER BY title. A LIKE pattern that starts
        // with a wildcard still scans the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "Categories" + "_" + "title" + " ON " + "Categories" + "(" + "title" + ");");


        // active and home_page_view are INTEGER columns. SQLite has no boolean type, so they hold
        // whatever integers the writer stores, and a filter such as active = 1 matches only rows
        // stored with exactly that value.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "explore_quick_search" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "title" + " TEXT , "
                        + "icon" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "active" + " INTEGER , "
                        + "created_by_user_id" + " TEXT , "
                        + "creationDate" + " TEXT , "
                        + "home_page_view" + " INTEGER , "
                        + "updated_by_user_id" + " TEXT , "
                        + "updateDate" + " TEXT , "
                        + "updateSequenceNumber" + " INTEGER "
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "explore_quick_search" + "_" + "uniqueID" + " ON " + "explore_quick_search" + "(" + "uniqueID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "explore_quick_search" + "_" + "updateSequenceNumber" + " ON " + "explore_quick_search" + "(" + "updateSequenceNumber" + ");");



        // Each row pairs an exploreQuickSearchID with a categoryID, both TEXT. The four indexes
        // let lookups start from either side, from uniqueID, or from updateSequenceNumber.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "explore_quick_search_cats" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "categoryID" + " TEXT, "
                        + "uniqueID" + " TEXT, "
                        + "exploreQuickSearchID" + " TEXT, "
                        + "created_by_user_id" + " TEXT, "
                        + "creationDate" + " TEXT, "
                        + "updated_by_user_id" + " TEXT, "
                        + "updateDate" + " TEXT, "
                        + "active" + " INTEGER, "
                        + "updateSequenceNumber" + " INTEGER "
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "explore_quick_search_cats" + "_" + "categoryID" + " ON " + "explore_quick_search_cats" + "(" + "categoryID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "explore_quick_search_cats" + "_" + "exploreQuickSearchID" + " ON " + "explore_quick_search_cats" + "(" + "exploreQuickSearchID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "explore_quick_search_cats" + "_" + "uniqueID" + " ON " + "explore_quick_search_cats" + "(" + "uniqueID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "explore_quick_search_cats" + "_" + "updateSequenceNumber" + " ON " + "explore_quick_search_cats" + "(" + "updateSequenceNumber" + ");");


        // The only table whose _id is a TEXT PRIMARY KEY without AUTOINCREMENT, so the writer
        // supplies the key. Inserting an _id that already exists fails with a constraint error
        // unless a conflict algorithm such as replace is used. updated_by_user_id has INTEGER
        // affinity here, so a numeric-looking id string is converted to an integer when stored.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "users" + " ("
                        + "_id" + " TEXT PRIMARY KEY, "
                        + "mobileNo" + " TEXT , "
                        + "profileURL" + " TEXT , "
                        + "name" + " TEXT , "
                        + "email" + " TEXT , "
                        + "company" + " TEXT , "
                        + "updated_by_user_id" + " INTEGER , "
                        + "avatarURL" + " TEXT , "
                        + "dwtrrr" + " TEXT , "
                        + "gcm_message" + " TEXT , "
                        + "reg_status" + " INTEGER , "
                        + "type" + " INTEGER , "
                        + "position" + " TEXT , "
                        + "updatedDate" + " TEXT , "
                        + "createdDate" + " TEXT , "
                        + "gps_location" + " TEXT , "
                        + "gps_full_address" + " TEXT , "
                        + "gps_lat_long" + " TEXT , "
                        + "distance_to_current_user" + " INTEGER , "
                        + "known_to_how_many_others" + " INTEGER , "
                        + "knows_how_many_users" + " INTEGER , "
                        + "path_to_current_user" + " TEXT , "
                        + "updateSequenceNumber" + " INTEGER"
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "users" + "_" + "updateSequenceNumber" + " ON " + "users" + "(" + "updateSequenceNumber" + ");");
        // mobileNo is matched as a stored string through this index, so the same number written
        // with and without spaces or a leading plus gives different keys.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "users" + "_" + "mobileNo" + " ON " + "users" + "(" + "mobileNo" + ");");


        // Shares most of its columns with callerInfo but declares the five star totals INTEGER
        // where callerInfo uses TEXT. The same counts therefore compare numerically here and as
        // strings there.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "subject_matters" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "subjectmattername" + " TEXT , "
                        + "photopath" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "isBusiness" + " INTEGER , "
                        + "all_five_star" + " INTEGER , "
                        + "all_four_star" + " INTEGER , "
                        + "all_three_star" + " INTEGER , "
                        + "all_two_star" + " INTEGER , "
                        + "all_one_star" + " INTEGER , "
                        + "pending" + " INTEGER , "
                        + "lastSyncTime" + " TEXT , "
                        + "gps_location" + " TEXT , "
                        + "gps_full_address" + " TEXT , "
                        + "gps_lat_long" + " TEXT , "
                        + "created_by_user_id" + " TEXT , "
                        + "createdDate" + " TEXT , "
                        + "email" + " TEXT , "
                        + "address" + " TEXT , "
                        + "description" + " TEXT , "
                        + "ypID" + " TEXT , "
                        + "website" + " TEXT , "
                        + "video" + " TEXT , "
                        + "urlBanner" + " TEXT , "
                        + "title" + " TEXT , "
                        + "smsToCall" + " TEXT , "
                        + "smsToCallLA" + " TEXT , "
                        + "nic" + " TEXT , "
                        + "mapTooltip" + " TEXT , "
                        + "longitude" + " TEXT , "
                        + "latitude" + " TEXT , "
                        + "nExtras" + " TEXT , "
                        + "logoURL" + " TEXT , "
                        + "logoFile" + " TEXT , "
                        + "local" + " TEXT , "
                        + "facebookURL" + " TEXT , "
                        + "linkedInURL" + " TEXT , "
                        + "instagram" + " TEXT , "
                        + "twitter" + " TEXT , "
                        + "updated_by_user_id" + " TEXT , "
                        + "updatedDate" + " TEXT , "
                        + "updateSequenceNumber" + " INTEGER"
                        + ");"
        );
        // Only updateSequenceNumber is indexed on this table, so a lookup by uniqueID or ypID
        // reads every row.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "subject_matters" + "_" + "updateSequenceNumber" + " ON " + "subject_matters" + "(" + "updateSequenceNumber" + ");");


        // Each row pairs a subjectMatterID with a categoryID and carries a ypID. The four indexes
        // let any of those three columns, or updateSequenceNumber, drive a lookup.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "subject_matters_categories" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "subjectMatterID" + " TEXT , "
                        + "categoryID" + " TEXT , "
                        + "ypID" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "created_by_user_id" + " TEXT , "
                        + "createdDate" + " TEXT , "
                        + "updated_by_user_id" + " TEXT , "
                        + "updatedDate" + " TEXT , "
                        + "updateSequenceNumber" + " INTEGER"
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "subject_matters_categories" + "_" + "updateSequenceNumber" + " ON " + "subject_matters_categories" + "(" + "updateSequenceNumber" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "subject_matters_categories" + "_" + "ypID" + " ON " + "subject_matters_categories" + "(" + "ypID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "subject_matters_categories" + "_" + "subjectMatterID" + " ON " + "subject_matters_categories" + "(" + "subjectMatterID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "subject_matters_categories" + "_" + "categoryID" + " ON " + "subject_matters_categories" + "(" + "categoryID" + ");");


        // The column is spelled telephonenumber. Because identifiers are case-insensitive, SQLite
        // treats it as the same name as telephoneNumber in callerInfo, so one query string fits
        // both tables.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "subject_matter_numbers" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "telephonenumber" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "subject_matter_id" + " TEXT , "
                        + "typeOfNumber" + " TEXT , "
                        + "gps_location" + " TEXT , "
                        + "gps_lat_long" + " TEXT , "
                        + "gps_full_address" + " TEXT , "
                        + "created_by_user_id" + " TEXT , "
                        + "createdDate" + " TEXT , "
                        + "updatedDate" + " TEXT , "
                        + "updated_by_user_id" + " TEXT , "
                        + "lastSyncTime" + " TEXT , "
                        + "pending" + " INTEGER , "
                        + "updateSequenceNumber" + " INTEGER"
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "subject_matter_numbers" + "_" + "updateSequenceNumber" + " ON " + "subject_matter_numbers" + "(" + "updateSequenceNumber" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "subject_matter_numbers" + "_" + "subject_matter_id" + " ON " + "subject_matter_numbers" + "(" + "subject_matter_id" + ");");
        // Lookups match the stored string exactly through this index, so '+12 34' and '1234' are
        // different keys unless numbers are brought to one form before they are written.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "subject_matter_numbers" + "_" + "telephonenumber" + " ON " + "subject_matter_numbers" + "(" + "telephonenumber" + ");");


        // Summary rows carry subject, category and gps_location values with integer star counts, a
        // total, an average_stars of REAL affinity, and top_reviews_text, top_reviews_spannables
        // and known_reviewers_user_ids packed into TEXT. There is no uniqueID,
        // updateSequenceNumber or pending column, so a row is identified only by _id and those
        // subject, category and location values.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "aggreg_loc_reviews_categories_subject" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "subjectmattername" + " TEXT , "
                        + "photopath" + " TEXT , "
                        + "category_type" + " TEXT , "
                        + "parent_category_id" + " TEXT , "
                        + "one_stars" + " INTEGER , "
                        + "two_stars" + " INTEGER , "
                        + "three_stars" + " INTEGER , "
                        + "four_stars" + " INTEGER , "
                        + "five_stars" + " INTEGER , "
                        + "average_stars" + " REAL , "
                        + "total" + " INTEGER , "
                        + "gps_location" + " TEXT , "
                        + "lastUpdateDate" + " TEXT , "
                        + "title" + " TEXT , "
                        + "category_id" + " TEXT , "
                        + "top_reviews_text" + " TEXT , "
                        + "top_reviews_spannables" + " TEXT , "
                        + "known_reviewers_user_ids" + " TEXT , "
                        + "subject_matter_id" + " TEXT"
                        + ");"
        );
        // subject_matter_id, gps_location and category_id are indexed so that summaries for one
        // subject, one location or one category can be fetched without scanning the table.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "aggreg_loc_reviews_categories_subject" + "_" + "subject_matter_id" + " ON " + "aggreg_loc_reviews_categories_subject" + "(" + "subject_matter_id" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "aggreg_loc_reviews_categories_subject" + "_" + "gps_location" + " ON " + "aggreg_loc_reviews_categories_subject" + "(" + "gps_location" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "aggreg_loc_reviews_categories_subject" + "_" + "gps_location" + " ON " + "aggreg_loc_reviews_categories_subject" + "(" + "gps_location" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "aggreg_loc_reviews_categories_subject" + "_" + "category_id" + " ON " + "aggreg_loc_reviews_categories_subject" + "(" + "category_id" + ");");


        // isCall, type and sourceID are INTEGER codes, and usn is an INTEGER column indexed below.
        // pending is TEXT here, so an integer 1 written to it is stored as '1'. A comparison like
        // pending = 1 still matches because SQLite applies the column's TEXT affinity to the
        // literal.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "call_sms_log" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "number" + " TEXT , "
                        + "name" + " TEXT , "
                        + "sourceID" + " INTEGER , "
                        + "isCall" + " INTEGER , "
                        + "type" + " INTEGER , "
                        + "subject_matter_id" + " TEXT , "
                        + "lastSyncTime" + " TEXT , "
                        + "pending" + " TEXT , "
                        + "usn" + " INTEGER , "
                        + "creationDate" + " TEXT "
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "call_sms_log" + "_" + "usn" + " ON " + "call_sms_log" + "(" + "usn" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "call_sms_log" + "_" + "number" + " ON " + "call_sms_log" + "(" + "number" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "call_sms_log" + "_" + "subject_matter_id" + " ON " + "call_sms_log" + "(" + "subject_matter_id" + ");");


        // usn is TEXT in this table but INTEGER in call_sms_log, so ordering by it here is
        // lexical: '100' sorts before '99'. contactRawID is INTEGER and indexed below, so rows can
        // be found by that key directly.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "contacts" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "number" + " TEXT , "
                        + "names" + " TEXT , "
                        + "contactRawID" + " INTEGER , "
                        + "type" + " INTEGER , "
                        + "subject_matter_user_id" + " TEXT , "
                        + "other_user_id" + " TEXT , "
                        + "lastSyncTime" + " TEXT , "
                        + "pending" + " TEXT , "
                        + "modificationDate" + " TEXT , "
                        + "usn" + " TEXT "
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "contacts" + "_" + "usn" + " ON " + "contacts" + "(" + "usn" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "contacts" + "_" + "number" + " ON " + "contacts" + "(" + "number" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "contacts" + "_" + "contactRawID" + " ON " + "contacts" + "(" + "contactRawID" + ");");


        // Each row pairs a ReferenceTable string with an UpdateSequenceNumber and an UpdateDate.
        // There is no UNIQUE constraint, so inserting again for the same ReferenceTable adds a row
        // instead of replacing one. A reader wanting one value per ReferenceTable has to choose
        // among rows, for example with MAX(UpdateSequenceNumber).
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "UpdateSequenceNumbers" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "ReferenceTable" + " TEXT, "
                        + "UpdateSequenceNumber" + " INTEGER, "
                        + "UpdateDate" + " TEXT "
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "UpdateSequenceNumbers" + "_" + "ReferenceTable" + " ON " + "UpdateSequenceNumbers" + "(" + "ReferenceTable" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "UpdateSequenceNumbers" + "_" + "ReferenceTable" + " ON " + "UpdateSequenceNumbers" + "(" + "ReferenceTable" + ");");


        // The json column is plain TEXT that SQLite neither parses nor checks, so a malformed
        // payload is stored without error and fails only when the reading code decodes it.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "lastRecordedLocation" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "json" + " TEXT, "
                        + "creationDate" + " TEXT "
                        + ");"
        );


        // gps_lat_long and gps_location have INTEGER affinity here. A value that is not a plain
        // number, such as two comma-separated coordinates, is still stored as text because SQLite
        // converts only strings that read as numbers.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "recent_search_info" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "searchtext" + " TEXT , "
                        + "search_text_type" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "likeDate" + " TEXT , "
                        + "updatedDate" + " TEXT , "
                        + "gps_full_address" + " TEXT , "
                        + "gps_lat_long" + " INTEGER , "
                        + "gps_location" + " INTEGER , "
                        + "updateSequenceNumber" + " INTEGER , "
                        + "lastSyncTime" + " TEXT , "
                        + "pending" + " INTEGER "
                        + ");"
        );
        // searchtext, search_text_type and uniqueID are indexed, so exact-match lookups on any of
        // them avoid a scan. No index covers updatedDate, so ordering recent searches by date
        // reads the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "recent_search_info" + "_" + "searchtext" + " ON " + "recent_search_info" + "(" + "searchtext" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "recent_search_info" + "_" + "search_text_type" + " ON " + "recent_search_info" + "(" + "search_text_type" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "recent_search_info" + "_" + "uniqueID" + " ON " + "recent_search_info" + "(" + "uniqueID" + ");");


        // requests_reviews_created, requests_rejected and requests_pending are INTEGER counters,
        // separate from the TEXT pending column. Updating one of them does not touch the others,
        // so the writer keeps them consistent.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "reviewRequestsFM" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "reviewRequestText" + " TEXT , "
                        + "subject_matter_user_id" + " TEXT , "
                        + "lastSyncTime" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "createdDate" + " TEXT , "
                        + "created_by_user_id" + " TEXT , "
                        + "updatedDate" + " TEXT , "
                        + "updated_by_user_id" + " TEXT , "
                        + "requests_reviews_created" + " INTEGER , "
                        + "requests_rejected" + " INTEGER , "
                        + "requests_pending" + " INTEGER , "
                        + "pending" + " TEXT , "
                        + "usn" + " INTEGER "
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewRequestsFM" + "_" + "subject_matter_user_id" + " ON " + "reviewRequestsFM" + "(" + "subject_matter_user_id" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewRequestsFM" + "_" + "usn" + " ON " + "reviewRequestsFM" + "(" + "usn" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewRequestsFM" + "_" + "uniqueID" + " ON " + "reviewRequestsFM" + "(" + "uniqueID" + ");");

        // Same core columns as reviewRequestsFM plus userID and an INTEGER serviced value. The
        // extra userID index at the end of this block lets rows for one user be found without a
        // scan.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "reviewRequestsTM" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "reviewRequestText" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "subject_matter_user_id" + " TEXT , "
                        + "userID" + " TEXT , "
                        + "lastSyncTime" + " TEXT , "
                        + "createdDate" + " TEXT , "
                        + "created_by_user_id" + " TEXT , "
                        + "updated_by_user_id" + " TEXT , "
                        + "updatedDate" + " TEXT , "
                        + "serviced" + " INTEGER, "
                        + "pending" + " TEXT , "
                        + "usn" + " INTEGER "
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewRequestsTM" + "_" + "subject_matter_user_id" + " ON " + "reviewRequestsTM" + "(" + "subject_matter_user_id" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewRequestsTM" + "_" + "usn" + " ON " + "reviewRequestsTM" + "(" + "usn" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewRequestsTM" + "_" + "uniqueID" + " ON " + "reviewRequestsTM" + "(" + "uniqueID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewRequestsTM" + "_" + "userID" + " ON " + "reviewRequestsTM" + "(" + "userID" + ");");


        // Each row stores one item as a home_item_json string with an integer home_item_type and
        // home_item_usn. No index is created, so filtering by type or ordering by home_item_usn
        // reads every row.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "home_snippets_table" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "home_item_type" + " INTEGER , "
                        + "home_item_json" + " TEXT , "
                        + "home_item_created_date" + " TEXT , "
                        + "home_item_usn" + " INTEGER"
                        + ");"
        );


        // Each row pairs a reviewRequestID with a categoryID. Only uniqueID and categoryID are
        // indexed, so finding the categories of one reviewRequestID reads the whole table.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "reviewRequestsCategories" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "uniqueID" + " TEXT , "
                        + "reviewRequestID" + " TEXT , "
                        + "categoryID" + " TEXT , "
                        + "created_by_user_id" + " TEXT , "
                        + "updated_by_user_id" + " TEXT , "
                        + "createdDate" + " TEXT , "
                        + "updatedDate" + " TEXT , "
                        + "usn" + " INTEGER"
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewRequestsCategories" + "_" + "uniqueID" + " ON " + "reviewRequestsCategories" + "(" + "uniqueID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewRequestsCategories" + "_" + "categoryID" + " ON " + "reviewRequestsCategories" + "(" + "categoryID" + ");");

        // Each row pairs a reviewRequestID with a userID. Both columns and uniqueID are indexed,
        // so lookups starting from either side use an index.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "reviewRequestsUsers" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "reviewRequestID" + " TEXT , "
                        + "userID" + " TEXT , "
                        + "uniqueID" + " TEXT , "
                        + "created_by_user_id" + " TEXT , "
                        + "createdDate" + " TEXT , "
                        + "updatedDate" + " TEXT , "
                        + "updated_by_user_id" + " TEXT , "
                        + "usn" + " INTEGER"
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewRequestsUsers" + "_" + "reviewRequestID" + " ON " + "reviewRequestsUsers" + "(" + "reviewRequestID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewRequestsUsers" + "_" + "uniqueID" + " ON " + "reviewRequestsUsers" + "(" + "uniqueID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "reviewRequestsUsers" + "_" + "userID" + " ON " + "reviewRequestsUsers" + "(" + "userID" + ");");



        // seen and deleted are TEXT columns. A filter on them matches the exact stored string, so
        // the writer and the readers must agree on one representation for a set or unset flag.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "notifications" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "to_Id" + " TEXT, "
                        + "fromName" + " TEXT, "
                        + "user_Id" + " TEXT, "
                        + "messageText" + " TEXT, "
                        + "seen" + " TEXT, "
                        + "notificationType" + " TEXT , "
                        + "ownerID" + " TEXT , "
                        + "uniqueID" + " TEXT, "
                        + "seenDateTime" + " TEXT, "
                        + "reviewRequest" + " TEXT, "
                        + "reviewText" + " TEXT, "
                        + "sentDateTime" + " TEXT, "
                        + "updatedDate" + " TEXT, "
                        + "updateSequenceNumber" + " INTEGER, "
                        + "NewsID" + " TEXT, "
                        + "deleted" + " TEXT, "
                        + "createdDate" + " TEXT "
                        + ");"
        );
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "notifications" + "_" + "uniqueID" + " ON " + "notifications" + "(" + "uniqueID" + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS  IDX_" + "notifications" + "_" + "NewsID" + " ON " + "notifications" + "(" + "NewsID" + ");");

        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "lastRecordedLocation" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "json" + " TEXT, "
                        + "creationDate" + " TEXT "
                        + ");"
        );

        // The column set matches the one upgradeFromV1ToV2 creates, so a fresh install and an
        // upgraded version-1 database end up with the same columns. Queries that name columns
        // behave the same on both paths.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS " + "subject_matter_photos_info" + " ("
                        + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "caption" + " TEXT, "
                        + "normalPicUrl" + " TEXT, "
                        + "thumbPicUrl" + " TEXT, "
                        + "XLPicUrl" + " TEXT, "
                        + "picsortOrder" + " INTEGER, "
                        + "subjectMatterUniqueID" + " TEXT, "
                        + "uniqueID" + " TEXT, "
                        + "gps_full_address" + " TEXT, "
                        + "gps_lat_long" + " TEXT, "
                        + "gps_location" + " TEXT, "
                        + "lastSyncTime" + " TEXT, "
                        + "updatedDate" + " TEXT, "
                        + "updateSequenceNumber" + " INTEGER, "
                        + "createDate" + " TEXT "
                        + ");"
        );

    }

    /**
     * Moves a version-1 schema to version 2 in two statements, and is called only from onUpgrade's
     * case 2. It runs inside the framework's upgrade transaction, so if the second statement
     * throws, the first is rolled back as well.
     */
    private void upgradeFromV1ToV2(SQLiteDatabase database){
        Log.d("AfyaBandDBHelper", "Upgrade 1 ---> 2");
        // ADD COLUMN appends url to Categories with NULL in every existing row. It throws if the
        // column already exists, so this step relies on a version-1 Categories table without url.
        // That holds because onUpgrade is reached only when the stored version is lower than
        // DATABASE_VERSION.
        execSingleSqlStatementDb("ALTER TABLE Categories ADD COLUMN url TEXT;", database);
        // IF NOT EXISTS turns this statement into a no-op when the table is already present, so it
        // cannot fail the upgrade for that reason.
        execSingleSqlStatementDb("CREATE TABLE IF NOT EXISTS " + "subject_matter_photos_info" + " ("
                + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "caption" + " TEXT, "
                + "normalPicUrl" + " TEXT, "
                + "thumbPicUrl" + " TEXT, "
                + "XLPicUrl" + " TEXT, "
                + "picsortOrder" + " INTEGER, "
                + "subjectMatterUniqueID" + " TEXT, "
                + "uniqueID" + " TEXT, "
                + "gps_location" + " TEXT, "
                + "gps_full_address" + " TEXT, "
                + "gps_lat_long" + " TEXT, "
                + "lastSyncTime" + " TEXT, "
                + "createDate" + " TEXT, "
                + "updatedDate" + " TEXT, "
                + "updateSequenceNumber" + " INTEGER "
                + ");", database);
    }

    /**
     * Runs one statement through execSQL, which returns nothing and throws SQLException on error.
     * Because the caller runs inside the framework's transaction, that exception undoes every step
     * already applied and leaves the stored version unchanged, so the next open retries the whole
     * upgrade.
     */
    private void execSingleSqlStatementDb(String sqlStatement, SQLiteDatabase database){
        database.execSQL(sqlStatement);
    }

    /**
     * Called only when the stored version is below DATABASE_VERSION. Downgrades go to the
     * superclass's onDowngrade, not here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // Logs both versions before any step runs, so a failed upgrade can be matched to its
        // starting version in the log output.
        Log.w("AfyaBand Log: ", "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Starts at the first version not yet applied. With oldVersion 1 and newVersion 2, the
        // loop runs once with upgradeTo = 2, calls upgradeFromV1ToV2, and stops at 3. A jump from
        // 1 to a later 4 would run cases 2, 3 and 4 in that order, so each case only has to move
        // the schema one step.
        int upgradeTo = oldVersion + 1;
        while (upgradeTo <= newVersion){
            // Each case number is the version being reached, not the one being left. A step added
            // for version 3 belongs in case 3 and may assume the version-2 schema is in place.
            switch (upgradeTo){
                case 2:
                    upgradeFromV1ToV2(db);
                    break;
                // A version with no schema change lands here and is skipped. Raising
                // DATABASE_VERSION without a matching case therefore still succeeds and only
                // updates the stored version.
                default:
                    break;
            }
            upgradeTo++;
        }
    }
}
