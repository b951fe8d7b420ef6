package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.managers.PCUserManager;
import com.ralvenia.spotlight.jalise.managers.ReviewsResult;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterCategoryReviewSummaryResult;
import com.ralvenia.spotlight.jalise.models.AppNotification;
import com.ralvenia.spotlight.jalise.models.CallSMSLog;
import com.ralvenia.spotlight.jalise.models.Caller;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.CategoryBase;
import com.ralvenia.spotlight.jalise.models.CategoryForReviewRequest;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.LastSeenLocation;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.NotificationHeader;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.ReviewRequestUser;
import com.ralvenia.spotlight.jalise.models.ReviewView;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategory;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.models.SubjectMatterLike;
import com.ralvenia.spotlight.jalise.models.SubjectMatterView;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.models.UserContact;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.geolocation.GeoLocation;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Single shared access point to the local SQLite database. Every data method opens and closes the
 * database through the counter below, so nested calls reuse one connection.
 */
public class PCCDbSource {
    private final String TAG = getClass().getSimpleName();
    /**
     * Serialises the data methods against each other. Java monitors are reentrant, so a method
     * holding it can call another method that takes it again on the same thread.
     */
    private final Object lock;
    private static PCCDbSource dbSource;
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase. It must return to zero for
     * the connection to be closed, so every open needs exactly one close.
     */
    private int mOpenCounter;
    private Context context;

    private PCCDbSource(Context context) {
        this.context = context;
        lock = new Object();
    }

    /**
     * Lazily creates the one instance with the application context on first use. The method is
     * synchronized so two threads cannot each build one.
     */
    public static synchronized PCCDbSource getInstance(){
        if (dbSource == null)
            dbSource = new PCCDbSource(PCCApplication.context);
        return dbSource;
    }

    /**
     * Opens the shared database on the first call; later calls only count the open.
     * @return the shared writable database
     */
    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;

        if(mOpenCounter == 1) {
            sqLiteDatabase = new PCCDBHelper(context).getWritableDatabase();
        }

        return sqLiteDatabase;
    }

    /**
     * Closes the shared database once every open has been matched by a close.
     */
    public synchronized void closeDatabase() {
        // A close without a matching earlier open drives the count below zero, and it then never
        // reaches zero again.
        mOpenCounter--;
        if(mOpenCounter == 0) {
            // Closing database
            sqLiteDatabase.close();
        }
    }

    /**
     * Inserts the subject matter, or updates the existing row with the same uniqueID. While this
     * holds the database open, the nested isExistsSubjectMatter call only lowers the open count
     * back to this method's own open, so the connection stays usable for the write that follows.
     */
    public boolean saveSubjectMatter(SubjectMatter subjectMatter) {
        Log.d("Spotlight Log: ", TAG + "> saveSubjectMatter");

        boolean success = true;

        // Timestamps are stored as text with milliseconds and a colon-separated offset such as
        // +01:00. Joda's ZZ writes the offset that way, Z would write +0100.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        // The lock covers the existence check and the write together, so another caller using this
        // lock cannot insert the same uniqueID between them.
        synchronized(lock) {
            openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("subjectmattername", subjectMatter.getSubjectmattername());
            contentValues.put("all_five_star", subjectMatter.getAll_five_star());
            contentValues.put("uniqueID", subjectMatter.getUniqueID());
            contentValues.put("photopath", subjectMatter.getPhotopath());
            contentValues.put("created_by_user_id", subjectMatter.getCreated_by_user_id());
            contentValues.put("updated_by_user_id", subjectMatter.getUpdated_by_user_id());

            contentValues.put("twitter", subjectMatter.getTwitter());
            contentValues.put("instagram", subjectMatter.getInstagram());
            contentValues.put("linkedInURL", subjectMatter.getLinkedIn());
            contentValues.put("facebookURL", subjectMatter.getFacebookpage());
            contentValues.put("local", subjectMatter.getLocal());
            contentValues.put("logoFile", subjectMatter.getLogoFile());
            contentValues.put("logoURL", subjectMatter.getLogoUrl());

            contentValues.put("nExtras", subjectMatter.getnExtras());
            contentValues.put("longitude", subjectMatter.getLongitude());
            contentValues.put("latitude", subjectMatter.getLatitude());

            contentValues.put("mapTooltip", subjectMatter.getMapTooltip());


            contentValues.put("nic", subjectMatter.getNic());
            contentValues.put("urlBanner", subjectMatter.getBanner());
            contentValues.put("video", subjectMatter.getVideo());
            contentValues.put("title", subjectMatter.getTitle());
            contentValues.put("website", subjectMatter.getWebsite());
            contentValues.put("description", subjectMatter.getDescription());

            contentValues.put("address", subjectMatter.getAddress());
            contentValues.put("ypID", subjectMatter.getYp_id());
            contentValues.put("email", subjectMatter.getEmail());
            contentValues.put("address", subjectMatter.getAddress());

            // SQLite has no boolean type, so the flag is stored as 1 or 0 and read back elsewhere
            // by comparing with 1.
            contentValues.put("isBusiness", subjectMatter.getIsBusiness()?1:0);

            contentValues.put("all_five_star", subjectMatter.getAll_five_star());
            contentValues.put("all_four_star", subjectMatter.getAll_four_star());
            contentValues.put("all_three_star", subjectMatter.getAll_three_star());
            contentValues.put("all_two_star", subjectMatter.getAll_two_star());
            contentValues.put("all_one_star", subjectMatter.getAll_one_star());

            // This runs inside the same lock and open count as the row write.
            saveCategoriesForSubjectMatter(subjectMatter);

            DateTime createddate =  subjectMatter.getCreatedDate();
            DateTime updateDate  =  subjectMatter.getUpdatedDate();

            // A null date leaves the column out of the values. An update then keeps the stored
            // date, and an insert gets the column's default.
            if (createddate != null)
                contentValues.put("createdDate", createddate.toString(dtf));
            if(updateDate != null)
                contentValues.put("updatedDate", updateDate.toString(dtf));

            contentValues.put("gps_location", subjectMatter.getGps_location());
            contentValues.put("gps_full_address", subjectMatter.getGps_full_address());
            contentValues.put("gps_lat_long", subjectMatter.getGps_lat_long());
            contentValues.put("updateSequenceNumber", subjectMatter.getUpdateSequenceNumber());

            //if id exists, update
            if (isExistsSubjectMatter(subjectMatter)){
                // The match is on uniqueID, not _id, so every row sharing that uniqueID receives
                // these values.
                long ret =  sqLiteDatabase.update("subject_matters", contentValues, "uniqueID=?", new String[]{subjectMatter.getUniqueID()});
                if (ret<=-1)
                    success = false;
            } else {
                // insertOrThrow reports a failed insert by throwing SQLException, which propagates
                // to the caller.
                long ret =  sqLiteDatabase.insertOrThrow("subject_matters", "_id", contentValues);
                if (ret<=-1)
                    success = false;
            }

            closeDatabase();
            return success;
        }
    }

    /**
     * True when at least one row has the given uniqueID. Any exception is logged and the result is
     * false.
     */
    public boolean isExistsSubjectMatter(SubjectMatter subjectMatter){
        Log.d("Spotlight Log: ", TAG + "> isExistingNumber");
        Boolean isExists = false;

        Cursor cursor = null;
        synchronized(lock) {
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM subject_matters WHERE uniqueID=?", new String[]{subjectMatter.getUniqueID()});
                cursor.moveToFirst();
                // This loop runs at most once. It acts as a check that moveToFirst found a row.
                while (!cursor.isAfterLast()) {
                    isExists = true;
                    break;
                }

                // Returning here still runs the finally block, so the cursor and the open count
                // are released before the caller sees the result.
                return isExists;

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    try {
                        cursor.close();
                    } catch (Exception e1) {
                    }
                }

                closeDatabase();
            }
            return isExists;
        }

    }



    /**
     * Reads every subject matter row together with its related numbers, categories, views and
     * likes. If an exception occurs partway, the rows built so far are returned, so the list can
     * be shorter than the table.
     */
    public List<SubjectMatter> getAllSubjectMatters(){
        Log.d("Spotlight Log: ", TAG + "> getAllCategories");

        DateTime createdDate, updatedDate;
        String createdDateString, updatedDateString;



        Cursor cursor = null;
        ArrayList<SubjectMatter> subjectMatters = new ArrayList<SubjectMatter>();
        SubjectMatter current = null;
        synchronized(lock) {
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM subject_matters",null);
                // moveToFirst is false on an empty table, and the method then returns an empty
                // list, never null.
                if (cursor.moveToFirst()) {
                    do {
                        current =  new SubjectMatter();
                        // getColumnIndex returns -1 for a column the table lacks. The getter then
                        // throws, and that ends the whole read.
                        current.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));

                        current.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        current.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));

                        // These lookups run while this method still holds the lock and its own
                        // open. Any opens they make therefore nest inside it.
                        current.setPhoneNumberList(getSubjectMatterNumbersByID(current.getUniqueID()));
                        current.setCategories(getSubjectMatterCategories(current.getUniqueID()));
                        current.setViews(getSubjectMatterViews(current.getUniqueID()));
                        current.setLikes(getSubjectMatterLikes(current.getUniqueID()));

                        current.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                        current.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                        current.setVideo(cursor.getString(cursor.getColumnIndex("video")));
                        current.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        current.setNic(cursor.getString(cursor.getColumnIndex("nic")));
                        current.setMapTooltip(cursor.getString(cursor.getColumnIndex("mapTooltip")));


                        current.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                        current.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));

                        current.setnExtras(cursor.getString(cursor.getColumnIndex("nExtras")));
                        current.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoURL")));

                        current.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                        current.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                        current.setLocal(cursor.getString(cursor.getColumnIndex("local")));
                        current.setEmail(cursor.getString(cursor.getColumnIndex("email")));


                        current.setLinkedIn(cursor.getString(cursor.getColumnIndex("linkedInURL")));
                        current.setFacebookpage(cursor.getString(cursor.getColumnIndex("facebookURL")));
                        current.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                        current.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));


                        current.setAll_five_star(cursor.getInt(cursor.getColumnIndex("all_five_star")));
                        current.setAll_four_star(cursor.getInt(cursor.getColumnIndex("all_four_star")));
                        current.setAll_three_star(cursor.getInt(cursor.getColumnIndex("all_three_star")));
                        current.setAll_two_star(cursor.getInt(cursor.getColumnIndex("all_two_star")));
                        current.setAll_one_star(cursor.getInt(cursor.getColumnIndex("all_one_star")));

                        createdDateString = cursor.getString(cursor.getColumnIndex("createdDate"));
                        updatedDateString = cursor.getString(cursor.getColumnIndex("updatedDate"));

                        createdDate = CommonStuff.parseDateTime(createdDateString);
                        updatedDate= CommonStuff.parseDateTime(updatedDateString);

                        current.setUpdatedDate(updatedDate);
                        current.setCreatedDate(createdDate);
                        current.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        current.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        current.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        current.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        current.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));


                        subjectMatters.add(current);
                    }while(cursor.moveToNext());
                }
                else{
                    Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
                }

                return subjectMatters;

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    try {
                        cursor.close();
                    } catch (Exception e1) {
                    }
                }

                closeDatabase();
            }
            return subjectMatters;
        }
    }

    /**
     * Returns only rows whose updateSequenceNumber is strictly greater than usn. Passing the last
     * sequence number already seen excludes that row itself.
     */
    public List<SubjectMatter> getSubjectMatters(String usn){
        Log.d("Spotlight Log: ", TAG + "> getAllCategories");

        DateTime createdDate, updatedDate;
        String createdDateString, updatedDateString;



        Cursor cursor = null;
        ArrayList<SubjectMatter> subjectMatters = new ArrayList<SubjectMatter>();
        SubjectMatter current = null;
        synchronized(lock) {
            try {
                openDatabase();
                // usn is bound as a string. How it compares depends on the column's declared type
                // in the schema.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM subject_matters WHERE updateSequenceNumber>?",new String[]{usn});
                if (cursor.moveToFirst()) {
                    do {
                        current =  new SubjectMatter();
                        current.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));

                        current.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        current.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));

                        current.setPhoneNumberList(getSubjectMatterNumbersByID(current.getUniqueID()));
                        current.setCategories(getSubjectMatterCategories(current.getUniqueID()));
                        // Any stored value other than 1, including 0 or null read as 0, gives
                        // false.
                        current.setIsBusiness(cursor.getInt(cursor.getColumnIndex("isBusiness")) == 1);

                        current.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                        current.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                        current.setVideo(cursor.getString(cursor.getColumnIndex("video")));
                        current.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        current.setNic(cursor.getString(cursor.getColumnIndex("nic")));
                        current.setMapTooltip(cursor.getString(cursor.getColumnIndex("mapTooltip")));


                        current.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                        current.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));

                        current.setnExtras(cursor.getString(cursor.getColumnIndex("nExtras")));
                        current.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoURL")));

                        current.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                        current.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                        current.setLocal(cursor.getString(cursor.getColumnIndex("local")));
                        current.setEmail(cursor.getString(cursor.getColumnIndex("email")));


                        current.setLinkedIn(cursor.getString(cursor.getColumnIndex("linkedInURL")));
                        current.setFacebookpage(cursor.getString(cursor.getColumnIndex("facebookURL")));
                        current.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                        current.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));


                        current.setAll_five_star(cursor.getInt(cursor.getColumnIndex("all_five_star")));
                        current.setAll_four_star(cursor.getInt(cursor.getColumnIndex("all_four_star")));
                        current.setAll_three_star(cursor.getInt(cursor.getColumnIndex("all_three_star")));
                        current.setAll_two_star(cursor.getInt(cursor.getColumnIndex("all_two_star")));
                        current.setAll_one_star(cursor.getInt(cursor.getColumnIndex("all_one_star")));

                        createdDateString = cursor.getString(cursor.getColumnIndex("createdDate"));
                        updatedDateString = cursor.getString(cursor.getColumnIndex("updatedDate"));

                        createdDate = CommonStuff.parseDateTime(createdDateString);
                        updatedDate= CommonStuff.parseDateTime(updatedDateString);

                        current.setUpdatedDate(updatedDate);
                        current.setCreatedDate(createdDate);
                        current.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        current.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        current.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        current.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        current.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));


                        subjectMatters.add(current);
                    }while(cursor.moveToNext());
                }
                else{
                    Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
                }

                // On an exception the rows read so far are returned after the finally block has
                // closed the cursor and the database.
                return subjectMatters;

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    try {
                        cursor.close();
                    } catch (Exception e1) {
                    }
                }

                closeDatabase();
            }
            return subjectMatters;
        }
    }


    /**
     * Fills in the review count of each subcategory of primCategory in place. The returned list is
     * the same one primCategory holds.
     */
    public List<Category> getCountReviewsForSubCategories(Category primCategory){
        Log.d("Spotlight Log: ", TAG + "> getCountReviewsForSubCategories");
        List<Category> cards = primCategory.getCategory();
        Cursor cursor = null;

        synchronized(lock) {
            openDatabase();
            for (Category cat : cards) {
                try {
                    // WHERE and GROUP BY on the same category_id give at most one row, holding
                    // that category's count.
                    String query = "SELECT count(subject_matter_id) total_count FROM aggreg_loc_reviews_categories_subject  WHERE category_id =? GROUP BY category_id";

                    cursor = sqLiteDatabase.rawQuery(query, new String[]{cat.getUniqueID()});
                    // A category with no matching rows gives an empty cursor. getInt then throws,
                    // the exception is logged, that category keeps its previous review count, and
                    // the loop moves on.
                    cursor.moveToFirst();

                    cat.setReviewCount(cursor.getInt(0));
                    // Each iteration closes its own cursor before the variable is reused. The
                    // finally block covers the case where an exception skips this line.
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        try {
                            cursor.close();
                        } catch (Exception e1) {
                        }
                    }
                }

            }

            // The database is opened once for the whole loop and closed once here, after every
            // category has been queried.
            closeDatabase();
            return cards;
        }
    }

    /*
     * Data access over the local SQLite database. Each public method takes lock, opens the database,
     * runs its query and closes the database again, so calls from different threads run one at a time.
     */

    /**
     * Builds a SubjectMatter with the given uniqueID. If no row matches, or any read throws, the
     * empty SubjectMatter from the first line is returned, never null. Exceptions are logged to
     * Crashlytics and not rethrown.
     */
    public SubjectMatter getSubjectMatterByID(String subjectMatterID) {
        Log.d("Spotlight Log: ", TAG + "> getSubjectMatterByID");
        SubjectMatter subjectMatter = new SubjectMatter();
        Cursor cursor = null;
        // Java intrinsic locks are reentrant, so the helper calls below on this object can take
        // lock again without blocking.
        synchronized (lock) {
            try {
                openDatabase();
                String sql = "SELECT * FROM subject_matters WHERE uniqueID=?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{subjectMatterID});
                // Each pass replaces subjectMatter, so if several rows share the uniqueID only the
                // last one is returned.
                if (cursor.moveToFirst()) {
                    do {
                        subjectMatter = new SubjectMatter();
                        subjectMatter.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                        subjectMatter.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        subjectMatter.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                        // The phone numbers and categories are loaded while this cursor is still
                        // open and lock is held.
                        subjectMatter.setPhoneNumberList(getSubjectMatterNumbersByID(subjectMatter.getUniqueID()));
                        subjectMatter.setCategories(getSubjectMatterCategories(subjectMatter.getUniqueID()));
                        // isBusiness is stored as an integer, and only the value 1 maps to true.
                        subjectMatter.setIsBusiness(cursor.getInt(cursor.getColumnIndex("isBusiness"))==1);
                        subjectMatter.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                        subjectMatter.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                        subjectMatter.setVideo(cursor.getString(cursor.getColumnIndex("video")));
                        subjectMatter.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        subjectMatter.setNic(cursor.getString(cursor.getColumnIndex("nic")));
                        subjectMatter.setMapTooltip(cursor.getString(cursor.getColumnIndex("mapTooltip")));
                        subjectMatter.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                        subjectMatter.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                        subjectMatter.setnExtras(cursor.getString(cursor.getColumnIndex("nExtras")));
                        subjectMatter.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoURL")));
                        subjectMatter.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                        subjectMatter.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                        subjectMatter.setLocal(cursor.getString(cursor.getColumnIndex("local")));
                        subjectMatter.setBanner(cursor.getString(cursor.getColumnIndex("urlBanner")));
                        subjectMatter.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                        subjectMatter.setLinkedIn(cursor.getString(cursor.getColumnIndex("linkedInURL")));
                        subjectMatter.setFacebookpage(cursor.getString(cursor.getColumnIndex("facebookURL")));
                        subjectMatter.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                        subjectMatter.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                        subjectMatter.setAll_five_star(cursor.getInt(cursor.getColumnIndex("all_five_star")));
                        subjectMatter.setAll_four_star(cursor.getInt(cursor.getColumnIndex("all_four_star")));
                        subjectMatter.setAll_three_star(cursor.getInt(cursor.getColumnIndex("all_three_star")));
                        subjectMatter.setAll_two_star(cursor.getInt(cursor.getColumnIndex("all_two_star")));
                        subjectMatter.setAll_one_star(cursor.getInt(cursor.getColumnIndex("all_one_star")));
                        String screateddate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String supdatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        DateTime updatedDate = CommonStuff.parseDateTime(supdatedDate);
                        subjectMatter.setUpdatedDate(updatedDate);
                        subjectMatter.setCreatedDate(createddate);
                        subjectMatter.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        subjectMatter.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        subjectMatter.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        subjectMatter.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        // The sync state comes from the "pending" column, the same column
                        // saveSubjectMatterNumber writes from getSync_state.
                        subjectMatter.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
                }

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                // Errors from closing the cursor are swallowed so that closeDatabase still runs.
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e) {
                }
                closeDatabase();
            }

            return subjectMatter;
        }
    }

    /**
     * This method gets a list of subject matters for a category.
     *
     * @param category A Category Object
     */
    public SubjectMatterCategoryReviewSummaryResult getSubjectMattersForCategory(Category category, int offset) {
        Log.d("Spotlight Log: ", TAG + "> getSubjectMattersForCategory");

        ArrayList<SubjectMatterCategoryReviewSummary> result = new ArrayList<>();
        SubjectMatterCategoryReviewSummaryResult res = new SubjectMatterCategoryReviewSummaryResult();
        Cursor cursor = null;

        synchronized (lock) {
            try {
                openDatabase();
                // The INNER JOIN on subject_matter_numbers drops any subject matter with no phone
                // number row. GROUP_CONCAT(DISTINCT ...) folds its numbers into one
                // comma-separated string, and the GROUP BY gives one row per subject matter and
                // category.
                String sql = "SELECT rc.*, c.title, c.alias, c.parent_category_id, c.category_type, s.subjectmattername, sn.subject_matter_id, s.photopath, GROUP_CONCAT(DISTINCT telephonenumber) AS phonenumbers " +
                        " FROM reviews_categories_subject rc " +
                        " INNER JOIN Categories c " +
                        " ON rc.category_id= c.uniqueID" +
                        " INNER JOIN subject_matters s " +
                        " ON rc.subject_matter_id= s.uniqueID" +
                        " INNER JOIN subject_matter_numbers sn " +
                        " ON s.uniqueID= sn.subject_matter_id" +
                        " WHERE rc.category_id =?" +
                        " GROUP BY sn.subject_matter_id, " + " rc.category_id";

                // A null category throws here, inside the try, so the caller gets an empty list
                // instead of an exception.
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{category.getUniqueID()});

                if (cursor.moveToFirst()) {
                    do {
                        SubjectMatterCategoryReviewSummary categoryReview = new SubjectMatterCategoryReviewSummary();
                        categoryReview.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        categoryReview.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
                        categoryReview.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        categoryReview.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        categoryReview.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                        categoryReview.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                        categoryReview.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                        categoryReview.setPhonenumbers(cursor.getString(cursor.getColumnIndex("phonenumbers")));
                        categoryReview.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                        categoryReview.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        categoryReview.setFive_stars(cursor.getInt(cursor.getColumnIndex("five_stars")));
                        categoryReview.setFour_stars(cursor.getInt(cursor.getColumnIndex("four_stars")));
                        categoryReview.setThree_stars(cursor.getInt(cursor.getColumnIndex("three_stars")));
                        categoryReview.setTwo_stars(cursor.getInt(cursor.getColumnIndex("two_stars")));
                        categoryReview.setOne_stars(cursor.getInt(cursor.getColumnIndex("one_stars")));
                        String supdatedDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"));
                        DateTime updatedDate = CommonStuff.parseDateTime(supdatedDate);
                        categoryReview.setLastUpdateDate(updatedDate);
                        // Star counts are read from the row, not computed in SQL, and the average
                        // is derived here. Example: 3 five-star and 1 four-star give a count of 4,
                        // a total of 15 + 4 = 19, and a rating of 19 / 4 = 4.75.
                        long ratingCount = categoryReview.getFive_stars() + categoryReview.getFour_stars()
                                + categoryReview.getThree_stars() + categoryReview.getTwo_stars()
                                + categoryReview.getOne_stars();
                        long totalStarsCount = (categoryReview.getFive_stars() * 5) + (categoryReview.getFour_stars() * 4)
                                + (categoryReview.getThree_stars() * 3) + (categoryReview.getTwo_stars() * 2)
                                + (categoryReview.getOne_stars() * 1);
                        categoryReview.setRatingsCount(ratingCount);
                        // The 1.0 factor makes this a floating-point division. When every count is
                        // zero the result is 0.0 / 0, which is NaN, not an exception.
                        categoryReview.setStarRating((float) (((totalStarsCount * 1.0) / ratingCount)));

                        result.add(categoryReview);

                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Category Data for Review is empty!");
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
                closeDatabase();
            }

            res.list = result;
            return res;
        }
    }

    /**
     * Get aggregated stats by phone number.
     */
    public SubjectMatterCategoryReviewSummary getAggregatedForNumber(String number) {
        Log.d("Spotlight Log: ", TAG + "> getAggregatedForNumber");
        SubjectMatterCategoryReviewSummary result = new SubjectMatterCategoryReviewSummary();
        Cursor cursor = null;
        synchronized (lock) {
            // The database is opened before the try, so an exception from openDatabase is not
            // caught here.
            openDatabase();
            try {
                String sql = "SELECT a.* FROM aggreg_loc_reviews_categories_subject a " +
                        " INNER JOIN subject_matter_numbers sn ON a.subject_matter_id = sn.subject_matter_id" +
                        " WHERE sn.telephonenumber =?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{number});
                if (cursor.moveToFirst()) {


                    result = new SubjectMatterCategoryReviewSummary();
                    result.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                    result.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                    result.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    result.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                    result.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                    result.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    result.setFive_stars(cursor.getInt(cursor.getColumnIndex("five_stars")));
                    result.setFour_stars(cursor.getInt(cursor.getColumnIndex("four_stars")));
                    result.setThree_stars(cursor.getInt(cursor.getColumnIndex("three_stars")));
                    result.setTwo_stars(cursor.getInt(cursor.getColumnIndex("two_stars")));
                    result.setOne_stars(cursor.getInt(cursor.getColumnIndex("one_stars")));
                    // Here the count and average come from the stored "total" and "average_stars"
                    // columns, not from summing the star counts as getSubjectMattersForCategory
                    // does.
                    result.setRatingsCount(cursor.getInt(cursor.getColumnIndex("total")));
                    result.setStarRating(cursor.getFloat(cursor.getColumnIndex("average_stars")));

                    String supdatedDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"));
                    DateTime updatedDate = CommonStuff.parseDateTime(supdatedDate);
                    result.setLastUpdateDate(updatedDate);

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
            closeDatabase();

            return result;
        }
    }

    /**
     * Get aggregated stats by subject matter ID.
     */
    public SubjectMatterCategoryReviewSummary getAggregatedForSubjectID(String subjectmatterID) {
        Log.d("Spotlight Log: ", TAG + "> getAggregatedForSubjectID");
        SubjectMatterCategoryReviewSummary result = new SubjectMatterCategoryReviewSummary();
        Cursor cursor = null;
        synchronized (lock) {
            openDatabase();
            try {
                String sql = "SELECT * FROM aggreg_loc_reviews_categories_subject" +
                        " where subject_matter_id = ?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{subjectmatterID});
                if (cursor.moveToFirst()) {


                    result = new SubjectMatterCategoryReviewSummary();
                    result.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                    result.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                    result.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    result.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                    result.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                    result.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    result.setFive_stars(cursor.getInt(cursor.getColumnIndex("five_stars")));
                    result.setFour_stars(cursor.getInt(cursor.getColumnIndex("four_stars")));
                    result.setThree_stars(cursor.getInt(cursor.getColumnIndex("three_stars")));
                    result.setTwo_stars(cursor.getInt(cursor.getColumnIndex("two_stars")));
                    result.setOne_stars(cursor.getInt(cursor.getColumnIndex("one_stars")));
                    result.setRatingsCount(cursor.getInt(cursor.getColumnIndex("total")));
                    result.setStarRating(cursor.getFloat(cursor.getColumnIndex("average_stars")));

                    String supdatedDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"));
                    DateTime updatedDate = CommonStuff.parseDateTime(supdatedDate);
                    result.setLastUpdateDate(updatedDate);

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
            closeDatabase();

            return result;
        }
    }

    /**
     * Writes the phone number keyed by its uniqueID. It updates the row when isExistingNumber
     * finds one and inserts it otherwise.
     */
    public boolean saveSubjectMatterNumber(PhoneNumber subjectMatterNumbers) {
        Log.d("Spotlight Log: ", TAG + "> saveSubjectMatterNumber");
        Boolean result = true;
        // Dates are written as date, 'T', time with milliseconds, then the offset with a colon,
        // for example "+01:00". Joda's ZZ produces that offset form.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        synchronized (lock) {
            openDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("telephonenumber", subjectMatterNumbers.getTelephonenumber());
            contentValues.put("subject_matter_id", subjectMatterNumbers.getSubject_matter_uniqueid());
            contentValues.put("typeOfNumber", subjectMatterNumbers.getPhonetype());
            contentValues.put("uniqueID", subjectMatterNumbers.getUniqueID());
            DateTime createddate = subjectMatterNumbers.getCreatedDate();
            DateTime updatedDate = subjectMatterNumbers.getUpdatedDate();
            // A null date leaves its column out of the values. On update the stored value is kept,
            // and on insert the column takes the table default.
            if (createddate != null) {
                contentValues.put("createdDate", createddate.toString(dtf));
            }
            if (updatedDate != null) {
                contentValues.put("updatedDate", updatedDate.toString(dtf));
            }

            contentValues.put("updateSequenceNumber", Long.valueOf(subjectMatterNumbers.getUpdateSequenceNumber()));
            contentValues.put("gps_location", subjectMatterNumbers.getGps_location());
            contentValues.put("created_by_user_id", subjectMatterNumbers.getCreated_by_user_id());
            contentValues.put("updated_by_user_id", subjectMatterNumbers.getUpdated_by_user_id());
            contentValues.put("pending", Integer.valueOf(subjectMatterNumbers.getSync_state()));
            // The existence check runs with lock held and the database already open, so no other
            // call on this object can insert the same number between the check and the write.
            boolean isExisting = isExistingNumber(subjectMatterNumbers);
            if (isExisting) {
                // The update matches on uniqueID only, so the other columns, including
                // subject_matter_id, are overwritten from the given object.
                int updatedRows = sqLiteDatabase.update("subject_matter_numbers", contentValues, "uniqueID=?", new String[]{subjectMatterNumbers.getUniqueID()});
                if (updatedRows > -1) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                // "_id" is the null-column hack, which only matters when contentValues is empty.
                // That never happens here because several keys are always put. insertOrThrow
                // raises SQLException on a constraint failure, which is not caught here and
                // reaches the caller. Leaving the synchronized block still releases lock.
                long insertedId = sqLiteDatabase.insertOrThrow("subject_matter_numbers", "_id", contentValues);
                long idCount = 1;
                if (insertedId > idCount) {
                    result = true;
                } else {
                    result = false;
                }
            }
            closeDatabase();
            return result;
        }
    }

    /*
     * Data-access helper for the subject matter tables and Categories. Each public method does one
     * query or write while holding lock, opening the database before it and closing it after.
     */

    /**
     * Get phone numbers belonging to a subject matter.
     */
    public List<PhoneNumber> getSubjectMatterNumbersByID(String subjectMatterID) {
        Log.d("Spotlight Log: ", TAG + "> getSubjectMatterNumbersByID");

        List<PhoneNumber> phoneNumbers = new ArrayList<>();

        Cursor cursor = null;
        // Every access runs under lock and opens and closes the database around its own query, so
        // calls through this instance never overlap.
        synchronized (lock) {
            try {
                openDatabase();
                // The id is bound as a parameter, not spliced into the SQL. A null id makes
                // rawQuery throw, which is caught, so the method returns an empty list.
                cursor = sqLiteDatabase.rawQuery(
                        "SELECT * FROM subject_matter_numbers WHERE subject_matter_id=?",
                        new String[]{subjectMatterID});
                // getColumnIndex returns -1 for a missing column, and the getter then throws. That
                // exception is caught below, so the list holds only the rows read before the
                // failure.
                if (cursor.moveToFirst()) {
                    do {

                        PhoneNumber phoneNumber = new PhoneNumber();
                        phoneNumber.setTelephonenumber(cursor.getString(cursor.getColumnIndex("telephonenumber")));
                        phoneNumber.setPhonetype(cursor.getString(cursor.getColumnIndex("typeOfNumber")));
                        phoneNumber.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        phoneNumber.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));

                        String screateddate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);

                        phoneNumber.setUpdatedDate(updateDate);
                        phoneNumber.setCreatedDate(createddate);
                        phoneNumber.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        phoneNumber.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        phoneNumber.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        phoneNumber.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        // The sync state is read from the "pending" column.
                        phoneNumber.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));

                        phoneNumbers.add(phoneNumber);
                    }
                    while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
                }


            } catch (Exception ex) {
                // Failures are logged and reported to Crashlytics, not rethrown. Callers cannot
                // tell an error from an empty result.
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                // Closing the cursor has its own guard so that a failure there still lets
                // closeDatabase run.
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                }
                closeDatabase();

            }
            // This return is reached after finally has closed the cursor and the database. The
            // list is never null.
            return phoneNumbers;
        }

    }

    /**
     * Get categories associated with a subject matter.
     */
    public List<SubjectMatterCategory> getSubjectMatterCategories(String subjectmatterId) {
        Log.d("Spotlight Log: ", TAG + "> getSubjectMatterCategories");

        List<SubjectMatterCategory> categories = new ArrayList<>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // The inner join drops links whose categoryID has no row in Categories. DISTINCT
                // collapses rows that come out identical.
                String sql = "SELECT distinct sc.*, c.title"
                        + "," + "c.alias" + ","
                        + "c.category_type" + ","
                        + "c.parent_category_id"
                        + " FROM subject_matters_categories sc "
                        + " INNER JOIN Categories c "
                        + " ON sc.categoryID="
                        + " c.uniqueID"
                        + " WHERE subjectMatterID =?";

                cursor = sqLiteDatabase.rawQuery(sql, new String[]{subjectmatterId});
                if (cursor.moveToFirst()) {
                    do {

                        SubjectMatterCategory category = new SubjectMatterCategory();

                        category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                        category.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        category.setYp_cat_id(cursor.getString(cursor.getColumnIndex("ypID")));
                        category.setCategory_type(cursor.getInt(cursor.getColumnIndex("parent_category_id")));
                        category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));

                        category.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subjectMatterID")));
                        String screateddate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        category.setUpdatedDate(updateDate);
                        category.setCreatedDate(createddate);
                        category.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        category.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        categories.add(category);
                    }
                    while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Subject Matter Category Data is empty!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                }
                closeDatabase();

            }
            return categories;
        }

    }

    /**
     * Get subject matter views associated with a subject matter.
     */
    public List<SubjectMatterView> getSubjectMatterViews(String subjectmatterId) {
        Log.d("Spotlight Log: ", TAG + "> getSubjectMatterViews");

        List<SubjectMatterView> views = new ArrayList<>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                String sql = "SELECT sc.* FROM subject_matter_views sc "
                        + " WHERE subject_matter_Id =?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{subjectmatterId});
                if (cursor.moveToFirst()) {
                    do {

                        SubjectMatterView view = new SubjectMatterView();
                        view.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_Id")));
                        view.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        view.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_Id")));

                        // This table keeps its creation time in commentDate and its update time in
                        // updateDate, not in the createdDate/updatedDate pair used by the number
                        // and category tables.
                        String screateddate = cursor.getString(cursor.getColumnIndex("commentDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        view.setUpdatedDate(updateDate);
                        view.setCreatedDate(createddate);
                        view.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        view.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        view.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        views.add(view);
                    }
                    while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Subject Matter Category Data is empty!");
                }


            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                }
                closeDatabase();

            }
            return views;
        }

    }

    /**
     * Get subject matter likes associated with a subject matter.
     */
    public List<SubjectMatterLike> getSubjectMatterLikes(String subjectmatterId) {
        Log.d("Spotlight Log: ", TAG + "> getSubjectMatterLikes");

        List<SubjectMatterLike> likes = new ArrayList<>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                String sql = "SELECT * FROM subject_matter_likes sc "
                        + " WHERE subject_matter_Id =?";

                cursor = sqLiteDatabase.rawQuery(sql, new String[]{subjectmatterId});
                if (cursor.moveToFirst()) {
                    do {

                        SubjectMatterLike like = new SubjectMatterLike();
                        like.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_Id")));
                        like.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        like.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_Id")));

                        // Likes use likeDate as their creation time.
                        String screateddate = cursor.getString(cursor.getColumnIndex("likeDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        like.setUpdatedDate(updateDate);
                        like.setCreatedDate(createddate);
                        like.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        like.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        like.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        likes.add(like);
                    }
                    while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Subject Matter Category Data is empty!");
                }


            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                }
                closeDatabase();

            }
            return likes;
        }

    }

    /**
     * Get all subject matter numbers whose update sequence number is greater than the given one.
     */
    public List<PhoneNumber> getAllSubjectMatterNumbers(String greaterThanThisUSN) {
        Log.d("Spotlight Log: ", TAG + "> getAllSubjectMatterNumbers");

        List<PhoneNumber> phoneNumbers = new ArrayList<>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // The comparison is strict. Passing "10" returns rows with sequence 11 and up and
                // leaves out 10 itself, so passing the highest number already held fetches only
                // newer rows.
                cursor = sqLiteDatabase.rawQuery(
                        "SELECT * FROM subject_matter_numbers WHERE updateSequenceNumber>?",
                        new String[]{greaterThanThisUSN});
                if (cursor.moveToFirst()) {
                    do {

                        PhoneNumber phoneNumber = new PhoneNumber();
                        phoneNumber.setTelephonenumber(cursor.getString(cursor.getColumnIndex("telephonenumber")));
                        phoneNumber.setPhonetype(cursor.getString(cursor.getColumnIndex("typeOfNumber")));
                        phoneNumber.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        phoneNumber.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));

                        String screateddate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);

                        phoneNumber.setUpdatedDate(updateDate);
                        phoneNumber.setCreatedDate(createddate);
                        phoneNumber.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        phoneNumber.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        phoneNumber.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        phoneNumber.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        phoneNumber.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));

                        phoneNumbers.add(phoneNumber);
                    }
                    while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
                }


            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                }
                closeDatabase();
            }
            return phoneNumbers;
        }

    }

    /**
     * Checks if a number provided exists in the database.
     *
     * @param possiblyAnExistingNumber Number to check for.
     * @return True is number exists, false otherwise.
     */
    public Boolean isExistingNumber(PhoneNumber possiblyAnExistingNumber) {
        Log.d("Spotlight Log: ", TAG + "> isExistingNumber");
        // Starts false, so an exception reports the number as absent.
        Boolean dataExist = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // A match needs both the telephone number and the subject matter id, so the same
                // number under another subject matter counts as absent.
                cursor = sqLiteDatabase.rawQuery(
                        "SELECT * FROM subject_matter_numbers WHERE telephonenumber=? AND subject_matter_id=?",
                        new String[]{possiblyAnExistingNumber.getTelephonenumber(), possiblyAnExistingNumber.getSubject_matter_uniqueid()});

                cursor.moveToFirst();

                // An empty cursor reports isAfterLast() even after moveToFirst(), so dataExist
                // becomes true only when at least one row matches.
                dataExist = !cursor.isAfterLast();
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                }
                closeDatabase();

            }
        }

        return dataExist;
    }

    /**
     * Checks if a category exists in the database.
     *
     * @param category Category to check for.
     * @return True is category exists, false otherwise.
     */
    public boolean isCategoryExist(Category category) {
        Log.d("Spotlight Log: ", TAG + "> isCategoryExist");
        Boolean dataExist = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM Categories WHERE uniqueID=?",
                        new String[]{category.getUniqueID()});

                cursor.moveToFirst();

                // Same empty-cursor rule as isExistingNumber: true only if the uniqueID has a row.
                // Any exception leaves it false.
                dataExist = !cursor.isAfterLast();
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                }
                closeDatabase();

            }
        }

        return dataExist;
    }

    /**
     * Saves a category.
     *
     * @param category Category to insert.
     * @return True if insert was successful, false otherwise.
     */
    public boolean saveCategory(Category category) {
        // isTrue starts true and is cleared only when update or insert reports a negative result.
        boolean isTrue = true;
        Log.d("Spotlight Log: ", TAG + "> saveCategory");

        // Dates are written as ISO-8601 with milliseconds and a colon-separated offset. ZZ prints
        // +01:00 rather than +0100.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        synchronized (lock) {
            // Unlike the readers, this method has no try/catch. An SQLException from insertOrThrow
            // or update reaches the caller instead of being logged and turned into false.
            openDatabase();
            ContentValues values = new ContentValues();
            values.put("title", category.getTitle());
            values.put("alias", category.getAlias());
            values.put("parent_category_id", category.getParent_category_uniqueID());
            values.put("uniqueID", category.getUniqueID());
            values.put("ypID", category.getYp_id());
            values.put("url", category.getUrl());
            values.put("quickExploreID", category.getQuick_expore_search_type());
            values.put("category_type", category.getCategory_type());
            // SQLite has no boolean type, so flags are stored as 1 or 0.
            values.put("isLocalized", category.getIsLocalized() ? 1 : 0);
            values.put("active", category.getIsActive() ? 1 : 0);
            values.put("hasBeenAssignedToPlace", category.getHasBeenAssignedToPlace() ? 1 : 0);

            DateTime createddate = category.getCreatedDate();
            DateTime updateDate = category.getUpdatedDate();
            // A null date is left out of values. An update then keeps the stored column as it is,
            // and an insert leaves it to the table default.
            if (createddate != null) {
                values.put("creationDate", createddate.toString(dtf));
            }
            if (updateDate != null) {
                values.put("updateDate", updateDate.toString(dtf));
            }
            values.put("updateSequenceNumber", category.getUpdateSequenceNumber());
            values.put("review_count", category.getReviewCount());

            // synchronized is reentrant, so this nested check can take the same lock, and open the
            // database on its own, without deadlocking against the enclosing block.
            if (isCategoryExist(category))

            {
                // An existing category is updated in place by uniqueID, and every column present
                // in values is overwritten.
                int rows = sqLiteDatabase.update(
                        "Categories",
                        values,
                        "uniqueID=?",
                        new String[]{category.getUniqueID()});
                if (rows <= -1) {
                    isTrue = false;
                }
            } else {
                long l = sqLiteDatabase.insertOrThrow("Categories", "_id", values);
                // insert returns -1 on failure, otherwise the new row id
                if (l <= -1) {
                    isTrue = false;
                }
            }


            closeDatabase();
            return isTrue;
        }
    }

    /*
     * Read-only queries over the Categories table, each turning rows into Category objects.
     */

	  /**
	   * Loads every row of Categories, flat, with no child lists filled in. Any exception is
	   * logged and swallowed, so the caller gets the rows read before the failure, possibly none,
	   * and never an exception.
	   */
	  public ArrayList<Category> getAllCategories() {
		  Log.d("Spotlight Log: ", TAG + "> getAllCategories");
		  ArrayList<Category> categories = new ArrayList<Category>();
		  synchronized (lock) {
			  
			  Cursor cursor = null;
			  try {
				  openDatabase();
			
				  String selectQuery = "SELECT * FROM Categories";
		
				  cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			
				  if (cursor.moveToFirst()) {
					  do {
						  
						  Category category = new Category();
						  // getColumnIndex returns -1 when a column is absent, and reading index
						  // -1 throws, which ends the loop with a partial list.
						  category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						  category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
						  category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
						  category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						  // Only the stored value 1 counts as true; 0 and any other number give
						  // false.
						  category.setHasBeenAssignedToPlace(cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace")) == 1 );
						  category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
						  
						  category.setUrl(cursor.getString(cursor.getColumnIndex("url")));
						  category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
						  category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
						  category.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);
						  
						  category.setIsLocalized(cursor.getInt(cursor.getColumnIndex("isLocalized")) == 1);
						
						  String createdDate = cursor.getString(cursor.getColumnIndex("creationDate"));
						  DateTime dateTime = CommonStuff.parseDateTime(createdDate);
						  category.setCreatedDate(dateTime);
						
						  String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
						  dateTime = CommonStuff.parseDateTime(updatedDate);
						  category.setUpdatedDate(dateTime);
							
						  category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
						  category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));						
						
						  categories.add(category);
						
					  } while (cursor.moveToNext());
				  }else{
					  Log.d("Spotlight Log: ", "Category Data is empty!");
				  }
			  }
			  catch (Exception ex)
			  {
				  ex.printStackTrace();
				  Crashlytics.logException(ex);
			  } 
			  finally {
				  // The cursor is closed before closeDatabase, and a failure while closing it is
				  // ignored so the database is still closed.
				  try {
					  if (cursor != null && !cursor.isClosed()) {
						  cursor.close();
					  }
				  } catch (Exception ignore) {
				  }
				  closeDatabase();
			  }
			
			  // Returned from inside the synchronized block. The list is new on each call, so
			  // callers may modify it.
			  return categories;
		  }
	}

	/**
	 * Categories that no other category names as its parent.
	 */
	  public ArrayList<Category> getAllLeafCategories() {
		  Log.d("Spotlight Log: ", TAG + "> getAllLeafCategories");
		  ArrayList<Category> categories = new ArrayList<Category>();
		  synchronized (lock) {
			  Cursor cursor = null;
			  try {
				  openDatabase();
					
				  // A row is excluded as soon as any row, including an inactive one, names its
				  // uniqueID as parent.
				  String selectQuery = "SELECT * FROM Categories a WHERE NOT EXISTS   ( SELECT * FROM Categories b  WHERE b.parent_category_id = a.uniqueID)";
	
				  
				  cursor = sqLiteDatabase.rawQuery(selectQuery, null);
			
				  if (cursor.moveToFirst()) {
					  do {
						  
						  Category category = new Category();
						  category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						  category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
						  category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
						  category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						  category.setHasBeenAssignedToPlace(cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace")) == 1 );
						  
						  String createdDate = cursor.getString(cursor.getColumnIndex("creationDate"));
						  DateTime dateTime = CommonStuff.parseDateTime(createdDate);
						  category.setCreatedDate(dateTime);
						
						  String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
						  dateTime = CommonStuff.parseDateTime(updatedDate);
						  category.setUpdatedDate(dateTime);
						  category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
						  category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
						  
						  category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
						  category.setIsLocalized(cursor.getInt(cursor.getColumnIndex("isLocalized")) == 1);
						  category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
						  category.setUrl(cursor.getString(cursor.getColumnIndex("url")));
						  category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
						  category.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);						
						  
						  categories.add(category);
						
					  } while (cursor.moveToNext());
				  }
				  else{
					  Log.d("Spotlight Log: ", "Category Data is empty!");
				  }
			  } catch (Exception ex) {
				  ex.printStackTrace();
				  Crashlytics.logException(ex);
	
			  } finally {
				  try {
					  if (cursor != null && !cursor.isClosed()) {
						  cursor.close();
					  }
				  } catch (Exception ignore) {
				  }
				  closeDatabase();
			  }
			
			  return categories;
		  }
	}
	
	/**
	 * Root categories (no parent) that have at least one child category, ordered by title.
	 */
	 public ArrayList<Category> getAllTopLevelCategories() {
		  Log.d("Spotlight Log: ", TAG + "> getAllTopLevelCategories");
		ArrayList<Category> categories = new ArrayList<Category>();
		 synchronized (lock) {
			Cursor cursor = null;
			try {
				openDatabase();
				
				// A NULL parent and an empty-string parent both mark a root.
				String selectQuery = "SELECT * FROM Categories a WHERE (a.parent_category_id is null or a.parent_category_id ='')";
				// Roots with no children are left out, so a lone root appears in neither this list
				// nor the getChildCategories results.
				selectQuery += " and EXISTS   ( SELECT * FROM Categories b  WHERE b.parent_category_id = a.uniqueID)";
				
				selectQuery += " Order by title Asc" ;
				
				cursor = sqLiteDatabase.rawQuery(selectQuery, null);

				if (cursor.moveToFirst()) {
					do {
						
						Category category = new Category();
						category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
						category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
						category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						category.setHasBeenAssignedToPlace(cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace")) == 1 );
						
						String createdDate = cursor.getString(cursor.getColumnIndex("creationDate"));
						DateTime dateTime = CommonStuff.parseDateTime(createdDate);
						category.setCreatedDate(dateTime);
						
						String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
						dateTime = CommonStuff.parseDateTime(updatedDate);
						category.setUpdatedDate(dateTime);
						category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
						category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
						  
						category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
						category.setUrl(cursor.getString(cursor.getColumnIndex("url")));
						category.setIsLocalized(cursor.getInt(cursor.getColumnIndex("isLocalized")) == 1);
						category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
						category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
						category.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);						
						
						categories.add(category);
					} while (cursor.moveToNext());
				}
				else{
					Log.d("Spotlight Log: ", "Category Data is empty!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);

			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception ignore) {
				}
				closeDatabase();
			}
			return categories;
		 }
	}
	
	  /**
	   * Rows changed after the given update sequence number, ordered by _id.
	   */
	  public List<Category> getAllCategories(String usn) {
		  Log.d("Spotlight Log: ", TAG + "> getCategories USN" );
		  ArrayList<Category> categories = new ArrayList<Category>();
		  synchronized (lock) {
			  Cursor cursor = null;
			  try {
				  openDatabase();
			
				  // Strictly greater, so passing the last sequence number already seen returns
				  // only newer rows. For example, usn "5" returns rows numbered 6 and up. The
				  // column's numeric affinity makes SQLite compare the bound text as a number.
				  String selectQuery = "SELECT * FROM Categories where updateSequenceNumber >? order by _id asc";
		
				  cursor = sqLiteDatabase.rawQuery(selectQuery, new String[] { usn });
			
				  if (cursor.moveToFirst()) {
					  do {
						
						  Category category = new Category();
						  category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						  category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
						  category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
						  category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						  category.setHasBeenAssignedToPlace(cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace")) == 1 );
						  
						  String createdDate = cursor.getString(cursor.getColumnIndex("creationDate"));
						  DateTime dateTime = CommonStuff.parseDateTime(createdDate);
						  category.setCreatedDate(dateTime);
						
						  String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
						  dateTime = CommonStuff.parseDateTime(updatedDate);
						  category.setUpdatedDate(dateTime);
						
						  category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
						  category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
						  category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
						  category.setIsLocalized(cursor.getInt(cursor.getColumnIndex("isLocalized")) == 1);
						  category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
						  category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
						  category.setUrl(cursor.getString(cursor.getColumnIndex("url")));
						  category.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);			
						  
						  categories.add(category);
					  } while (cursor.moveToNext());
				  }
				  else{
					  Log.d("Spotlight Log: ", "Category Data is empty!");
				  }
			  } catch (Exception ex) {
				  ex.printStackTrace();
				  Crashlytics.logException(ex);
			  } finally {
				  try {
					  if (cursor != null && !cursor.isClosed()) {
						  cursor.close();
					  }
				  } catch (Exception ignore) {
				  }
				  closeDatabase();
			  }
			
			  return categories;
		  }
	}
	
	  /**
	   * Returns the direct children of parentID ordered by title, each carrying its own children,
	   * so the result is the whole subtree below parentID. Each nested call takes the same lock
	   * again, which Java monitors allow for the thread that already holds it. The parent links
	   * must not form a cycle: a category that is its own ancestor recurses until
	   * StackOverflowError, which the catch (Exception) below does not catch.
	   */
	  public List<Category> getChildCategories(String parentID) {
		  Log.d("Spotlight Log: ", TAG + "> getAllCategories" );
		  ArrayList<Category> categories = new ArrayList<Category>();
		  synchronized (lock) {
			  Cursor cursor = null;
			  try {
				  openDatabase();
			
				  // SQL "= ?" never matches a NULL parent_category_id, so root categories can't be
				  // listed through this method.
				  String selectQuery = "SELECT * FROM Categories WHERE parent_category_id=?";
				  
				  selectQuery +=" Order by title Asc";
		
				  cursor = sqLiteDatabase.rawQuery(selectQuery, new String[] { parentID });
			
				  if (cursor.moveToFirst()) {
					  do {
						
						  Category category = new Category();
						  category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						  category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
						  category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
						  category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
						  category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						
						  String createdDate = cursor.getString(cursor.getColumnIndex("creationDate"));
						  String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
						
						  category.setHasBeenAssignedToPlace(cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace")) == 1 );
						  
						  category.setCreatedDate(CommonStuff.parseDateTime(createdDate));
						  category.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
						
						  category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
						  category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
						  category.setUrl(cursor.getString(cursor.getColumnIndex("url")));
						  // loads the whole subtree recursively
						  List<Category> children = getChildCategories(category.getUniqueID());
						  category.setCategory(children);	
						  category.setIsLocalized(cursor.getInt(cursor.getColumnIndex("isLocalized")) == 1);
						  category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
						  category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
						  category.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);						  
						  categories.add(category);
						
					  } while (cursor.moveToNext());
				  }else{
					  Log.d("Spotlight Log: ", "Category Data is empty!");
				  }
			  } catch (Exception ex) {
				  ex.printStackTrace();
				  Crashlytics.logException(ex);
			  } finally {
				  try {
					  if (cursor != null && !cursor.isClosed()) {
						  cursor.close();
					  }
				  } catch (Exception ignore) {
				  }
				  closeDatabase();
			  }
			
			  return categories;
		  }
	  }
	
	  /**
	   * Returns the category whose uniqueID equals categoryId, with its whole subtree attached.
	   * Returns null when no row matches or when reading that row fails. If several rows share the
	   * uniqueID, only the first is used.
	   */
	  public Category getCategory(String categoryId) {
		  Log.d("Spotlight Log: ", TAG + "> getCategory" );
		  Category category = null;
		  synchronized (lock) {
			  Cursor cursor = null;
			  try {
				  openDatabase();
			
				  String selectQuery = "SELECT * FROM Categories WHERE uniqueID=?";
			
				  cursor = sqLiteDatabase.rawQuery(selectQuery, new String[] { categoryId });
			
				  // On an empty result moveToFirst leaves the cursor after the last row, so the
				  // isAfterLast check is the no-match test.
				  cursor.moveToFirst();
			
				  if (cursor.isAfterLast()) {
					  Log.d("Spotlight Log: ", "Category Data is empty!");
					  // Returning from inside the try still runs the finally block, so the cursor
					  // and database are closed on this path too.
					  return null;
				  }
				
				  category = new Category();
				  category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				  category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
				  category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
				  String createdDate = cursor.getString(cursor.getColumnIndex("creationDate"));
				  String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
				
				  category.setHasBeenAssignedToPlace(cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace")) == 1 );
								  
				  category.setCreatedDate(CommonStuff.parseDateTime(createdDate));
				  category.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
				  category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
				  
				  category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
				  category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
				  category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
				  category.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				  category.setIsLocalized(cursor.getInt(cursor.getColumnIndex("isLocalized")) == 1);
				  category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
				  category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
				  category.setActive(cursor.getInt(cursor.getColumnIndex("active")) == 1);	
								  
				  cursor.moveToNext();
				
				  // Runs its own query on the same lock while this cursor is still open. A failure
				  // in there is logged inside getChildCategories and yields a shorter or empty
				  // child list; it never reaches this catch.
				  List<Category> children = getChildCategories(category.getUniqueID());
				
				  category.setCategory(children);	
			  }
			  catch (Exception ex) 
			  {
				  ex.printStackTrace();
				  Crashlytics.logException(ex);
			  } 
			  finally {
				  try {
					  if (cursor != null && !cursor.isClosed()) {
						  cursor.close();
					  }
				  } catch (Exception ignore) {
				  }
				  closeDatabase();
			  }
			  return category;
		  }
	}

    /*
     * Local SQLite store for categories, reviews and the comments, likes and views attached to them.
     * Every public entry point opens the database, works, then closes it again, and `lock` serialises
     * those sequences.
     */

//    =======================================================================================
//    CATEGORY SECTION
//    =======================================================================================

    public List<Category> getHierchialCategory() {
        // Returns only the top-level categories, each carrying its child list from
        // getChildCategories. On any failure the list built so far is returned, never null.
        Log.d("Spotlight Log: ", TAG + "> getCategory");
        Cursor cursor = null;
        List<Category> mCategories = new ArrayList<>();
        synchronized (lock) {
            try {
                openDatabase();
                // Only want top level category
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM Categories WHERE parent_category_id is null", null);

                // moveToFirst is false on an empty result, so an empty table yields an empty list
                // and only a log line.
                if (cursor.moveToFirst()) {
                    do {
                        Category category = new Category();
                        category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));

                        String createddatevalue = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String updatedatevalue = cursor.getString(cursor.getColumnIndex("updateDate"));
                        int hasBeenAssigned = cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace"));
                        // SQLite has no boolean type, so flags are stored as integers. Only 1 maps
                        // to true; 0, any other value, or a NULL column (read as 0) maps to false.
                        category.setHasBeenAssignedToPlace(hasBeenAssigned == 1);

                        category.setCreatedDate(CommonStuff.parseDateTime(createddatevalue));
                        category.setUpdatedDate(CommonStuff.parseDateTime(updatedatevalue));


                        category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                        category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                        category.setUrl(cursor.getString(cursor.getColumnIndex("url")));

                        int isLocalized = cursor.getInt(cursor.getColumnIndex("isLocalized"));
                        if(isLocalized == 1)
                            category.setIsLocalized(true);
                        else category.setIsLocalized(false);

                        category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
                        category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));

                        int active = cursor.getInt(cursor.getColumnIndex("active"));
                        if(active == 1)
                            category.setActive(true);
                        else category.setActive(false);

                        // The child lookup runs while this cursor is still open and inside the
                        // same lock, which is possible because the lock is reentrant.
                        List<Category> hierchial_problemuniqueid = getChildCategories(category.getUniqueID());
                        category.setCategory(hierchial_problemuniqueid);
                        mCategories.add(category);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Category Data is empty!");
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The exception is reported and swallowed, so callers cannot tell a failed read
                // from an empty table.
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e) {
                }
                // Runs on every path, including after an exception, so each call leaves the
                // database closed.
                closeDatabase();
            }
        }
        return mCategories;
    }

    /**
     * Upsert keyed on uniqueID: an existing row in `reviews` is updated in place, otherwise a new
     * row is inserted. Returns true on success as judged below.
     */
    public boolean saveReview(Review review){
        boolean value = true;
        Log.d("Spotlight Log: ", TAG + "> updateCategory");
        long returngtype = -1;
        // The existence check and the write happen under one lock, so no other locked caller can
        // insert the same uniqueID in between.
        synchronized (lock) {

            openDatabase();
            // ISO-8601 style text with milliseconds; ZZ writes the zone offset with a colon, such
            // as +01:00. Rows written by this class use this same pattern.
            DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

            ContentValues contentValues = new ContentValues();
            contentValues.put("reviewtext", review.getReviewtext());
            contentValues.put("uniqueID", review.getUniqueID());

            // A null date leaves the column out of the values. An insert then gets the column
            // default, and an update keeps the stored value instead of clearing it.
            if (review.getTask_end_date() != null)
                contentValues.put("task_end_date", review.getTask_end_date().toString(dtf));

            if (review.getTask_end_date() != null)
                contentValues.put("task_start_date", review.getTask_end_date().toString(dtf));

            contentValues.put("task_no_of_days", review.getTask_no_of_days());

            contentValues.put("stars", review.getStars());

            contentValues.put("path", review.getImageUri());
            // Booleans are stored as 1/0 to match the integer flags read back elsewhere.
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

            // Child rows are written before the review row. Each helper upserts by its own
            // uniqueID. An exception thrown there propagates out of this method, so the review row
            // itself is then never written.
            saveCategoriesForReview(review);
            saveCommentsForReview(review);
            saveViewsForReview(review);
            saveLikesForReview(review);

            DateTime createddatevalue = review.getCreatedDate();
            DateTime updatedatevalue = review.getUpdatedDate();

            if (createddatevalue != null) {
                contentValues.put("creationDate", createddatevalue.toString(dtf));
            }
            if (updatedatevalue != null) {
                contentValues.put("updateDate", updatedatevalue.toString(dtf));
            }

            contentValues.put("created_by_user_id", review.getCreated_by_user_id());
            contentValues.put("updated_by_user_id", review.getUpdated_by_user_id());
            // The `pending` column holds the object's sync state.
            contentValues.put("pending", review.getSync_state());
            contentValues.put("gps_location", review.getGps_location());
            contentValues.put("gps_lat_long", review.getGps_lat_long());
            contentValues.put("gps_full_address", review.getGps_full_address());

            contentValues.put("updateSequenceNumber", review.getUpdateSequenceNumber());

            // If the existence query itself fails, isReviewExist reports false, so this falls
            // through to an insert.
            if (isReviewExist(review))
            {
                String[] whereArgums = new String[1];
                whereArgums[0] = review.getUniqueID();
                returngtype = sqLiteDatabase.update("reviews",
                        contentValues,
                        "uniqueID=?",
                        whereArgums);
                // update returns the number of rows changed, so any non-negative result counts as
                // success here, including zero rows.
                if (returngtype > -1) {
// success
                    value = true;
                } else {
// error
                    value = false;
                }
            }
            else {
                // insertOrThrow returns the new row id and throws SQLException on failure instead
                // of returning -1. The "_id" null-column hack only matters for empty values, and
                // these never are empty because every key is put, even with a null value.
                returngtype = sqLiteDatabase.insertOrThrow("reviews", "_id", contentValues);
                if (returngtype > 1) {
// success
                    value = true;
                } else {
// error
                    value = false;
                }
            }
            closeDatabase();
        }
        return value;
    }
    /**
     * True when at least one row has this uniqueID. Any exception is logged and reported as false.
     */
    private boolean isReviewExist(Review review) {
        Log.d("Spotlight Log: ", TAG + "> isReviewExist");
        Boolean value = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery(
                        "SELECT * FROM reviews WHERE uniqueID=?",
                        new String[]{review.getUniqueID()});
                // On an empty cursor moveToFirst leaves the position after the last row, so
                // isAfterLast tells an empty result from a non-empty one.
                cursor.moveToFirst();
                value = !cursor.isAfterLast();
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
                closeDatabase();
            }
        }
        return value;
    }
    /**
     * A null comment list is skipped. An empty list writes nothing.
     */
    private void saveCommentsForReview(Review review) {
        Log.d("Spotlight Log: ", TAG + "> saveCategoriesForReview");
        synchronized (lock) {
            if(review.getComments()!=null) {
                for (Comment comment : review.getComments()) {
                    saveComment(comment);
                }
            }
        }
    }
    /**
     * Upsert of one comment into `comments`, keyed on uniqueID. It takes no lock itself; when
     * reached through saveCommentsForReview it runs under the caller's lock.
     */
    public boolean saveComment(Comment comment){

        boolean value = true;
        long returnType = -1;
        ContentValues contentValues = new ContentValues();
        openDatabase();
        contentValues.put("uniqueID", comment.getUniqueID());
        contentValues.put("review_id", comment.getReview_uniqueid());
        contentValues.put("CommentText", comment.getCommentText());

        DateTime createddatevalue = comment.getCreatedDate();
        DateTime updatedatevalue = comment.getUpdatedDate();
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        if (createddatevalue != null) {
            contentValues.put("commentDate", createddatevalue.toString(dtf));
        }
        if (updatedatevalue != null) {
            contentValues.put("updatedDate", updatedatevalue.toString(dtf));
        }

        contentValues.put("created_by_user_id", comment.getCreated_by_user_id());
        contentValues.put("updated_by_user_id", comment.getUpdated_by_user_id());
        contentValues.put("updateSequenceNumber", comment.getUpdateSequenceNumber());
        contentValues.put("pending", comment.getSync_state());
        contentValues.put("gps_location", comment.getGps_location());
        contentValues.put("gps_lat_long", comment.getGps_lat_long());
        contentValues.put("gps_full_address", comment.getGps_full_address());

        // The same decide-then-write pattern as saveReview: the existence check picks update or
        // insert.
        if (commentExist(comment))
        {
            String[] whereArgums = new String[1];
            whereArgums[0] = comment.getUniqueID();
            returnType = sqLiteDatabase.update("comments",
                    contentValues,
                    "uniqueID=?",
                    whereArgums);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        else {
            returnType = sqLiteDatabase.insertOrThrow("comments", "_id", contentValues);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        closeDatabase();
        return value;
    }

    /**
     * A null like list is skipped, so nothing is written.
     */
    private void saveLikesForReview(Review review) {
        Log.d("Spotlight Log: ", TAG + "> saveLikesForReview");
        synchronized (lock) {
            if(review.getLikes()!=null) {
                for (Like like : review.getLikes()) {
                    saveLike(like);
                }
            }
        }
    }
    /**
     * Upsert of one review like into `likes`, keyed on uniqueID. It takes no lock itself.
     */
    public boolean saveLike(Like like){
        boolean value = true;
        long returnType = -1;
        openDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("uniqueID", like.getUniqueID());
        contentValues.put("review_id", like.getReview_uniqueid());

        DateTime createddatevalue = like.getCreatedDate();
        DateTime updatedatevalue = like.getUpdatedDate();
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        if (createddatevalue != null) {
            contentValues.put("commentDate", createddatevalue.toString(dtf));
        }
        if (updatedatevalue != null) {
            contentValues.put("updatedDate", updatedatevalue.toString(dtf));
        }

        contentValues.put("created_by_user_id", like.getCreated_by_user_id());
        contentValues.put("updated_by_user_id", like.getUpdated_by_user_id());

        contentValues.put("updateSequenceNumber", like.getUpdateSequenceNumber());
        contentValues.put("pending", like.getSync_state());
        contentValues.put("gps_location", like.getGps_location());

        if (likeExist(like))
        {
            String[] whereArgums = new String[1];
            whereArgums[0] = like.getUniqueID();
            returnType = sqLiteDatabase.update("likes",
                    contentValues,
                    "uniqueID=?",
                    whereArgums);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        else {
            returnType = sqLiteDatabase.insertOrThrow("likes", "_id", contentValues);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        closeDatabase();
        return value;
    }

    /**
     * Upsert of one subject-matter like into `subject_matter_likes`, keyed on uniqueID and linked
     * through the subject_matter_Id column. It takes no lock.
     */
    public boolean saveSubjectMatterLike(SubjectMatterLike like){
        boolean value = true;
        long returnType = -1;
        openDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("uniqueID", like.getUniqueID());
        contentValues.put("subject_matter_Id", like.getSubject_matter_uniqueid());

        DateTime createddatevalue = like.getCreatedDate();
        DateTime updatedatevalue = like.getUpdatedDate();
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        if (createddatevalue != null) {
            contentValues.put("likeDate", createddatevalue.toString(dtf));
        }
        if (updatedatevalue != null) {
            contentValues.put("updatedDate", updatedatevalue.toString(dtf));
        }

        contentValues.put("created_by_user_id", like.getCreated_by_user_id());
        contentValues.put("updated_by_user_id", like.getUpdated_by_user_id());

        contentValues.put("updateSequenceNumber", like.getUpdateSequenceNumber());
        contentValues.put("pending", like.getSync_state());
        contentValues.put("gps_location", like.getGps_location());

        // If subjectMatterLikeExist reports false, including after a failed query, this falls
        // through to an insert.
        if (subjectMatterLikeExist(like))
        {
            String[] whereArgums = new String[1];
            whereArgums[0] = like.getUniqueID();
            returnType = sqLiteDatabase.update("subject_matter_likes",
                    contentValues,
                    "uniqueID=?",
                    whereArgums);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        else {
            returnType = sqLiteDatabase.insertOrThrow("subject_matter_likes", "_id", contentValues);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        closeDatabase();
        return value;
    }

    /**
     * A null view list is skipped.
     */
    private void saveViewsForReview(Review review) {
        Log.d("Spotlight Log: ", TAG + "> saveViewsForReview");
        synchronized (lock) {
            if(review.getReviewViews()!=null) {
                for (ReviewView view : review.getReviewViews()) {
                    saveView(view);
                }
            }
        }
    }

    /**
     * Upsert of one review view into `views`, keyed on uniqueID. It takes no lock itself;
     * saveViewsForReview supplies it.
     */
    public boolean saveView(ReviewView view){
        boolean value = true;
        long returnType = -1;
        openDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("uniqueID", view.getUniqueID());
        contentValues.put("review_id", view.getReview_uniqueid());

        DateTime createddatevalue = view.getCreatedDate();
        DateTime updatedatevalue = view.getUpdatedDate();
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        if (createddatevalue != null) {
            contentValues.put("commentDate", createddatevalue.toString(dtf));
        }
        if (updatedatevalue != null) {
            contentValues.put("updateDate", updatedatevalue.toString(dtf));
        }

        contentValues.put("created_by_user_id", view.getCreated_by_user_id());
        contentValues.put("updated_by_user_id", view.getUpdated_by_user_id());

        contentValues.put("updateSequenceNumber", view.getUpdateSequenceNumber());
        contentValues.put("pending", view.getSync_state());
        contentValues.put("gps_location", view.getGps_location());

        if (viewExist(view))
        {
            String[] whereArgums = new String[1];
            whereArgums[0] = view.getUniqueID();
            returnType = sqLiteDatabase.update("views",
                    contentValues,
                    "uniqueID=?",
                    whereArgums);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        else {
            returnType = sqLiteDatabase.insertOrThrow("views", "_id", contentValues);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        closeDatabase();
        return value;
    }

    /**
     * Writes each view of the subject matter under the lock. A null list writes nothing.
     */
    private void saveViewsForSubjectMatter(SubjectMatter subjectMatter) {
        Log.d("Spotlight Log: ", TAG + "> saveViewsForSubjectMatter");
        synchronized (lock) {
            if(subjectMatter.getViews()!=null) {
                for (SubjectMatterView view : subjectMatter.getViews()) {
                    saveSubjectMatterView(view);
                }
            }
        }
    }

    /**
     * Upsert of one subject-matter view into `subject_matter_views`, keyed on uniqueID. It takes
     * no lock itself.
     */
    public boolean saveSubjectMatterView(SubjectMatterView view){
        boolean value = true;
        long returnType = -1;
        openDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("uniqueID", view.getUniqueID());
        contentValues.put("subject_matter_Id", view.getSubject_matter_uniqueid());

        DateTime createddatevalue = view.getCreatedDate();
        DateTime updatedatevalue = view.getUpdatedDate();
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        if (createddatevalue != null) {
            contentValues.put("commentDate", createddatevalue.toString(dtf));
        }
        if (updatedatevalue != null) {
            contentValues.put("updateDate", updatedatevalue.toString(dtf));
        }

        contentValues.put("created_by_user_id", view.getCreated_by_user_id());
        contentValues.put("updated_by_user_id", view.getUpdated_by_user_id());

        contentValues.put("updateSequenceNumber", view.getUpdateSequenceNumber());
        contentValues.put("pending", view.getSync_state());
        contentValues.put("gps_location", view.getGps_location());

        if (subjectMatterViewExist(view))
        {
            String[] whereArgums = new String[1];
            whereArgums[0] = view.getUniqueID();
            returnType = sqLiteDatabase.update("subject_matter_views",
                    contentValues,
                    "uniqueID=?",
                    whereArgums);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        else {
            returnType = sqLiteDatabase.insertOrThrow("subject_matter_views", "_id", contentValues);
            if (returnType > 1) {
// success
                value = true;
            } else {
// error
                value = false;
            }
        }
        closeDatabase();
        return value;
    }

    /**
     * True when a row in `views` has this uniqueID. It takes no lock, so callers hold `lock` if
     * they need the check and the following write to stay together. A query failure is logged and
     * reported as false.
     */
    private boolean viewExist(ReviewView view) {
        Log.d("Spotlight Log: ", TAG + "> viewExist");
        Boolean value = false;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = sqLiteDatabase.rawQuery(
                    "SELECT * FROM views WHERE uniqueID=?",
                    new String[]{view.getUniqueID()});
            cursor.moveToFirst();
            value = !cursor.isAfterLast();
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
            closeDatabase();
        }
        return value;
    }

    /**
     * The same existence check against `subject_matter_views`. A failure returns false, which
     * makes the caller insert.
     */
    private boolean subjectMatterViewExist(SubjectMatterView view) {
        Log.d("Spotlight Log: ", TAG + "> subjectMatterViewExist");
        Boolean value = false;
        Cursor cursor = null;
        try {
            openDatabase();
            String query = "SELECT * FROM subject_matter_views WHERE uniqueID=?";
            cursor = sqLiteDatabase.rawQuery(query,
                    new String[]{view.getUniqueID()});
            cursor.moveToFirst();
            value = !cursor.isAfterLast();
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
            closeDatabase();
        }
        return value;
    }

    /**
     * The same existence check against `likes`. It takes no lock and reports false on any
     * exception.
     */
    private boolean likeExist(Like like) {
        Log.d("Spotlight Log: ", TAG + "> likeExist");
        Boolean value = false;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = sqLiteDatabase.rawQuery(
                    "SELECT * FROM likes WHERE uniqueID=?",
                    new String[]{like.getUniqueID()});
            cursor.moveToFirst();
            value = !cursor.isAfterLast();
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
            closeDatabase();
        }
        return value;
    }

    /*
     * Local SQLite store for reviews, categories, likes and comments. Methods that take lock use
     * Java's re-entrant monitors, so a method holding lock can call another that locks it again
     * without blocking itself.
     */

    /**
     * True when a like with the same uniqueID is stored. Any exception is logged and reported as
     * false.
     */
    private boolean subjectMatterLikeExist(SubjectMatterLike like){
        Log.d("Spotlight Log: ", TAG + "> subjectMatterLikeExist");
        Cursor cursor = null;
        Boolean datafound = false;
        try{
            openDatabase();
            String sql = "SELECT * FROM subject_matter_likes WHERE uniqueID=?";
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{like.getUniqueID()});
            // On an empty result moveToFirst leaves the cursor after the last row, so isAfterLast
            // marks "no match".
            cursor.moveToFirst();
            datafound = !cursor.isAfterLast();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }finally {
            try{
                if (cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }catch (Exception om){}

            closeDatabase();
        }
        return datafound;
    }

    /**
     * True when a comment with the same uniqueID is stored. Any exception gives false.
     */
    private boolean commentExist(Comment comment){
        Log.d("Spotlight Log: ", TAG + "> commentExist");
        Cursor cursor = null;
        Boolean datafound = false;
        try{
            openDatabase();
            String sql = "SELECT * FROM comments WHERE uniqueID=?";
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{comment.getUniqueID()});
            cursor.moveToFirst();
            datafound = !cursor.isAfterLast();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }finally {
            try{
                if (cursor != null && !cursor.isClosed()){
                    cursor.close();
                }
            }catch (Exception om){}

            closeDatabase();
        }
        return datafound;
    }

    /**
     * Saves only entries that are SubjectMatterCategory; other CategoryBase kinds are skipped. A
     * null category list saves nothing. The lock is held across the whole loop, so the set is
     * written as one unit against other locked callers.
     */
    private void saveCategoriesForSubjectMatter(SubjectMatter mSubjectMatter) {
        Log.d("Spotlight Log: ", TAG + "> saveCategoriesForSubjectMatter");
        synchronized (lock) {
            if (mSubjectMatter.getCategories() != null) {
                for (CategoryBase cat: mSubjectMatter.getCategories()) {
                    if(cat instanceof SubjectMatterCategory) {
                        saveSCategory((SubjectMatterCategory) cat);
                    }
                }
            }
        }
    }

    /**
     * Upsert keyed by the (categoryID, subjectMatterID) pair, not by ypID.
     */
    public void saveSCategory(SubjectMatterCategory cat) {
        openDatabase();
        // ZZ writes the zone offset with a colon, such as "+01:00", after milliseconds.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        ContentValues scatvalues = new ContentValues();

        String categoryID = cat.getCategory_uniqueid();
        String subject_matter_ID = cat.getSubject_matter_uniqueid();
        scatvalues.put("categoryID", categoryID);
        scatvalues.put("subjectMatterID", subject_matter_ID);
        scatvalues.put("ypID", cat.getYp_cat_id());

        // With no updated date, the column is left out of the values. An update then keeps the
        // stored date, and an insert leaves the column at its default.
        if (cat.getUpdatedDate() != null) {
            scatvalues.put("updatedDate", cat.getUpdatedDate().toString(formatter));
        }

        // The existence check reports false on any exception, so a failed lookup leads to an
        // insert.
        if (subjectCatsExistsForSubjectMatter(categoryID, subject_matter_ID))
            sqLiteDatabase.update("subject_matters_categories", scatvalues,
                    "categoryID=? and subjectMatterID=?", new String[]{categoryID, subject_matter_ID});
        else {
            // insertOrThrow raises SQLException when the insert fails instead of returning -1.
            sqLiteDatabase.insertOrThrow("subject_matters_categories", "_id", scatvalues);
        }
        closeDatabase();
    }

    /**
     * Matches on both IDs together. A row with only one of them equal does not count.
     */
    private boolean subjectCatsExistsForSubjectMatter(String categoryID, String subjectMatterID) {
        Log.d("Spotlight Log: ", TAG + "> subjectCatsExistsForSubjectMatter");
        Cursor cursor = null;
        Boolean datafound = false;
        synchronized (lock) {
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM subject_matters_categories WHERE ( categoryID=? AND subjectMatterID=?)", new String[]{categoryID, subjectMatterID});
                cursor.moveToFirst();
                datafound = !cursor.isAfterLast();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception om) {
                }

                closeDatabase();
            }
        }
        return datafound;
    }

    /**
     * A null category list saves nothing. Each entry is written under one hold of lock.
     */
    private void saveCategoriesForReview(Review mReview) {
        Log.d("Spotlight Log: ", TAG + "> saveCategoriesForReview");
        synchronized (lock) {
            if (mReview.getCategories() != null) {
                for (CategoryReview cat: mReview.getCategories()) {
                    saveRCategory(cat);
                }
            }
        }
    }

    /**
     * Writes the link row in reviews_categories. It first adds the category itself to Categories
     * when a title is present and no row has that uniqueID.
     */
    public void saveRCategory(CategoryReview cat) {
        openDatabase();
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        // An empty or null title skips the Categories insert. The link row is still written.
        if (!TextUtils.isEmpty(cat.getTitle())) {

            // add the category itself when it is not stored yet
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Categories WHERE uniqueID=?", new String[]{cat.getCategory_uniqueid()});
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                ContentValues catvalues = new ContentValues();
                catvalues.put("title", cat.getTitle());
                catvalues.put("alias", cat.getAlias());
                catvalues.put("uniqueID", cat.getCategory_uniqueid());
                DateTime createddate = null;
                DateTime updateDate = null;
                if (cat.getCreatedDate() != null) {
                    createddate = cat.getCreatedDate();
                }
                if (cat.getUpdatedDate() != null) {
                    updateDate = cat.getUpdatedDate();
                }
                // A new category starts unassigned, with a review_count of 0.
                catvalues.put("hasBeenAssignedToPlace", 0);

                if (createddate != null)
                    catvalues.put("creationDate", createddate.toString(formatter));
                if (updateDate != null)
                    catvalues.put("updateDate", updateDate.toString(formatter));

                catvalues.put("updateSequenceNumber", cat.getUpdateSequenceNumber());
                catvalues.put("review_count", 0);
                // insert returns -1 on failure rather than throwing, so a failed category insert
                // does not stop the link row below.
                sqLiteDatabase.insert("Categories", "_id", catvalues);
            }
            cursor.close();
        }

        ContentValues rcatvalues = new ContentValues();
        rcatvalues.put("category_id", cat.getCategory_uniqueid());
        rcatvalues.put("review_id", cat.getReview_uniqueid());
        rcatvalues.put("uniqueID", cat.getUniqueID());

        DateTime createddate = null;
        DateTime updateDate = null;
        if (cat.getCreatedDate() != null) {
            createddate = cat.getCreatedDate();
        }
        if (cat.getUpdatedDate() != null) {
            updateDate = cat.getUpdatedDate();
        }
        cat.getLastsynchedtime();


        if (createddate != null)
            rcatvalues.put("createdDate", createddate.toString(formatter));
        if (updateDate != null)
            rcatvalues.put("updateDate", updateDate.toString(formatter));

        // pending takes the sync state as given.
        rcatvalues.put("updateSequenceNumber", cat.getUpdateSequenceNumber());

        rcatvalues.put("pending", cat.getSync_state());
        rcatvalues.put("gps_location", cat.getGps_location());

        // A row counts as existing when either its uniqueID or its (category, review) pair is
        // stored. The update targets rows by uniqueID only.
        if (categoryExistsForReview(cat))
            sqLiteDatabase.update("reviews_categories", rcatvalues, "uniqueID=?", new String[]{cat.getUniqueID()});
        else {
            sqLiteDatabase.insertOrThrow("reviews_categories", "_id", rcatvalues);
        }
        closeDatabase();
    }

    /**
     * Upsert of per-subject star totals keyed by the (category_id, subject_matter_id) pair.
     */
    public void saveSubjectReviewCategory(SubjectMatterCategoryReviewSummary cat) {
        openDatabase();
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        ContentValues scatvalues = new ContentValues();
        String categoryID = cat.getCategory_uniqueid();
        String subject_matter_ID = cat.getSubject_matter_uniqueid();
        scatvalues.put("category_id", categoryID);
        scatvalues.put("subject_matter_id", subject_matter_ID);
        scatvalues.put("average_stars", cat.getStarRating());
        scatvalues.put("five_stars", cat.getFive_stars());
        scatvalues.put("four_stars", cat.getFour_stars());
        scatvalues.put("three_stars", cat.getThree_stars());
        scatvalues.put("two_stars", cat.getTwo_stars());
        scatvalues.put("one_stars", cat.getOne_stars());
        // A null lastUpdateDate leaves the stored value unchanged on update.
        if (cat.getLastUpdateDate() != null) {
            scatvalues.put("lastUpdateDate", cat.getLastUpdateDate().toString(formatter));
        }

        if (subjectCatsExistsForReviews(categoryID, subject_matter_ID))
            sqLiteDatabase.update("reviews_categories_subject", scatvalues,
                    "category_id=? and subject_matter_id=?", new String[]{categoryID, subject_matter_ID});
        else {
            sqLiteDatabase.insertOrThrow("reviews_categories_subject", "_id", scatvalues);
        }
        closeDatabase();
    }

    /**
     * Matches on both IDs together. Any exception gives false.
     */
    private boolean subjectCatsExistsForReviews(String categoryID, String subjectMatterID) {
        Log.d("Spotlight Log: ", TAG + "> subjectCatsExistsForReviews");
        Cursor cursor = null;
        Boolean datafound = false;
        synchronized (lock) {
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviews_categories_subject WHERE ( category_id=? AND subject_matter_id=?)", new String[]{categoryID, subjectMatterID});
                cursor.moveToFirst();
                datafound = !cursor.isAfterLast();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception om) {
                }

                closeDatabase();
            }
        }
        return datafound;
    }

    /**
     * Matches by uniqueID, or by the same category and review pair even under another uniqueID.
     */
    private boolean categoryExistsForReview(CategoryReview cat) {
        Log.d("Spotlight Log: ", TAG + "> categoryExistsForReview");
        Cursor cursor = null;
        Boolean datafound = false;
        synchronized (lock) {
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviews_categories WHERE uniqueID=? OR ( category_id=? AND review_id=?)", new String[]{cat.getUniqueID(), cat.getCategory_uniqueid(), cat.getReview_uniqueid()});
                cursor.moveToFirst();
                datafound = !cursor.isAfterLast();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception om) {
                }

                closeDatabase();
            }
        }
        return datafound;
    }

    /**
     * Returns up to 10 reviews plus the total row count of the reviews table. On an exception, the
     * result still holds what was read before it, possibly a count with a partial list.
     * getColumnIndex gives -1 for an absent column, and reading index -1 throws into that path.
     */
    public ReviewsResult getAllReviews(int page) {
        Log.d("Spotlight Log: ", TAG + "> getAllReviews");
        Cursor cursor = null;
        ReviewsResult result = new ReviewsResult();
        ArrayList<Review> list = new ArrayList<Review>();
        synchronized (lock) {
            try {
                openDatabase();

                // get count first
                cursor = sqLiteDatabase.rawQuery("SELECT count(_id) total_items FROM reviews", null);
                // The count covers every review, independent of page.
                cursor.moveToFirst();
                result.total_items = cursor.getInt(0);

                String sql = "SELECT * FROM reviews";

                // set order clause
                sql += " order by review_rank,creationDate desc";

                // pagination
                sql += " LIMIT ? OFFSET ? ";

                // page is a row offset and is not multiplied by the page size. For example, page
                // 20 skips the first 20 rows and returns rows 21 to 30.
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(10), String.valueOf(page)});

                if (cursor.moveToFirst()) {
                    do {
                        Review rev = new Review();
                        rev.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rev.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));
                        rev.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        rev.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        rev.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        rev.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        // Only 1 maps to true. 0, 2 or NULL (read as 0) give false.
                        rev.setIsFromReview(cursor.getInt(cursor.getColumnIndex("from_request")) == 1 ? true : false);
                        rev.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));
                        rev.setHasImage(cursor.getInt(cursor.getColumnIndex("hasImage")) == 1 ? true : false);
                        rev.setImageUri(cursor.getString(cursor.getColumnIndex("path")));
                        rev.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        DateTime startDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_start_date")));
                        rev.setTask_start_date(startDate);
                        DateTime endDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_end_date")));
                        rev.setTask_end_date(endDate);
                        rev.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));

                        // These per-row lookups run while this cursor is open and lock is held.
                        SubjectMatter mSubjectMatter = getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        rev.setSubjectMatter(mSubjectMatter);
                        rev.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        List<Comment> comments = getCommentsForReview(rev.getUniqueID());
                        // The count comes from the stored column, not from the size of the
                        // comments list, so the two can differ.
                        rev.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        rev.setComments(comments);

                        List<Like> likes = getLikesForReview(rev.getUniqueID());
                        rev.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        rev.setLikes(likes);

                        List<ReviewView> reviewViews = getViewsForReview(rev.getUniqueID());
                        rev.setReviewViews(reviewViews);
                        rev.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> categories = getCategoriesForReview(rev.getUniqueID());
                        rev.setCategories(categories);

                        rev.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                        String Lastsychtime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        rev.setLastsynchedtime(CommonStuff.parseDateTime(Lastsychtime));
                        rev.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        rev.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        rev.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        String cdate = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String udate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        rev.setCreatedDate(CommonStuff.parseDateTime(cdate));
                        rev.setUpdatedDate(CommonStuff.parseDateTime(udate));
                        rev.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        rev.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        rev.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rev.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));


                        list.add(rev);

                    } while (cursor.moveToNext());

                } else Log.d("Spotlight Log: ", "Category Data is empty!");

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception om) {
                }

                closeDatabase();
            }
        }
        // The list is always set, and is empty when no rows were read.
        result.reviews = list;
        return result;
    }

    /*
     * Reads reviews from the local SQLite database. Each public method opens the database, runs its
     * queries and closes it again, all while holding the lock, so reads never overlap an open or close
     * from another caller.
     */

/**
     * Gets all the reviews for a Subject Matter and Category and is dynamically
     * loaded (limit and offset)
     *
     * @param subjectMatterID the subject matter id
     * @param categoryID the category id
     * @param offset the offset
     * @return the total item count and the page of reviews for subject matter and category
     */
    public ReviewsResult getReviewsForSubjectMatterAndCategory(String subjectMatterID, String categoryID,int offset) {

        Log.d("Spotlight Log: ",TAG + "> getReviewsForSubjectMatterAndCategory");
        ReviewsResult results = new ReviewsResult();
        ArrayList<Review> listreview = new ArrayList<Review>();

        Cursor cursor = null;
        // Java monitors are reentrant, so helpers called from the row loop can take this same lock
        // again without blocking.
        synchronized (lock) {
            try {

                openDatabase();

                String querystr = "";
                // The count uses the same joins and filters as the page query below, so
                // total_items matches the full set that the pages walk through. The caller can
                // compare it with its offset to decide whether another page exists.
                querystr = "SELECT count(r._id) total_items " +
                        "FROM subject_matters sm " +
                        " INNER JOIN reviews r ON sm.uniqueID=r.subject_matter_id " +
                        " INNER JOIN reviews_categories rc " +
                        " ON r.uniqueID = rc.review_id " +
                        "WHERE r.subject_matter_id=? AND rc.category_id=?";

                cursor = sqLiteDatabase.rawQuery(querystr, new String[]{subjectMatterID,categoryID});
                // An aggregate query always returns exactly one row, so this moveToFirst succeeds
                // even when nothing matches, and total_items is then 0.
                cursor.moveToFirst();
                results.total_items = cursor.getInt(0);


                // Only r.* is selected, so names like uniqueID and subject_matter_id below refer
                // to the review row and never to subject_matters. The inner join to
                // subject_matters drops any review whose subject matter row is missing, even
                // though the filter is on r.subject_matter_id.
                querystr = "SELECT r.* " +
                        "FROM subject_matters sm " +
                        " INNER JOIN reviews r ON sm.uniqueID=r.subject_matter_id " +
                        " INNER JOIN reviews_categories rc " +
                        " ON r.uniqueID = rc.review_id " +
                        "WHERE r.subject_matter_id=? AND rc.category_id=?";

                // The order is review_rank ascending, with newest first among equal ranks. Offset
                // paging depends on this order being identical on every call; changing it here
                // alone would make pages skip or repeat rows.
                querystr+=" order by r.review_rank, r.creationDate desc";

                // The page size is fixed at 10 and the offset counts rows, not pages. For example,
                // offset 20 returns the 21st to 30th rows. An offset past the end gives an empty
                // page, not an error.
                querystr+=" LIMIT ? OFFSET ? ";

                // pages of 10 reviews
                cursor = sqLiteDatabase.rawQuery(querystr, new String[]{subjectMatterID,categoryID,String.valueOf(10),String.valueOf(offset)});


                // No rows leaves the list empty rather than null. For the paged call this also
                // happens when the offset is beyond total_items.
                if (cursor.moveToFirst()) {
                    do {
                        Review tmpreview = new Review();
                        // Column names must match the reviews table exactly, because every value
                        // is looked up by name, not by position.
                        tmpreview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        tmpreview.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        // Each row triggers further lookups for its subject matter, comments,
                        // likes, views and categories. The cost of one page therefore grows with
                        // the page size times those lookups.
                        tmpreview.setSubjectMatter(this.getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
                        tmpreview.setHasImage(cursor.getInt(cursor.getColumnIndex("hasImage")) == 1);
                        tmpreview.setImageUri(cursor.getString(cursor.getColumnIndex("path")));
                        tmpreview.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));
                        tmpreview.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        tmpreview.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        tmpreview.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        tmpreview.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        tmpreview.setIsFromReview(cursor.getInt(cursor.getColumnIndex("from_request")) == 1);

                        DateTime task_start_date = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_start_date")));
                        tmpreview.setTask_start_date(task_start_date);

                        DateTime task_end_date = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_end_date")));
                        tmpreview.setTask_end_date(task_end_date);

                        tmpreview.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));
                        tmpreview.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        List<Comment> tmpcomments = getCommentsForReview(tmpreview.getUniqueID());
                        tmpreview.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        tmpreview.setComments(tmpcomments);

                        List<Like> tmplikes = getLikesForReview(tmpreview.getUniqueID());
                        tmpreview.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        tmpreview.setLikes(tmplikes);


                        List<ReviewView> tmpviews = getViewsForReview(tmpreview.getUniqueID());
                        tmpreview.setReviewViews(tmpviews);
                        tmpreview.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> tmpcategories = getCategoriesForReview(tmpreview.getUniqueID());
                        tmpreview.setCategories(tmpcategories );

                        tmpreview.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));

                        String lastsynchedtime =cursor.getString(cursor.getColumnIndex("lastSyncTime"));

                        tmpreview.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));

                        tmpreview.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        tmpreview.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        tmpreview.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        String dcreation = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String dupdate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        tmpreview.setCreatedDate(CommonStuff.parseDateTime(dcreation));
                        tmpreview.setUpdatedDate(CommonStuff.parseDateTime(dupdate));
                        tmpreview.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        tmpreview.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        tmpreview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        tmpreview.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        listreview.add(tmpreview);
                    } while (cursor.moveToNext());

                }
                else
                {
                    Log.d("Spotlight Log: ","Category Data is empty!");
                }


            } catch (Exception ex) {
                // Any failure is logged and swallowed. The caller gets whatever rows were read
                // before the failure, possibly none, and total_items keeps whatever value it had
                // reached.
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                // The cursor close is wrapped in its own try, so a failure there cannot stop
                // closeDatabase() from running.
                try {
                    if (cursor != null && cursor.isClosed() == false) {
                        cursor.close();
                    }
                } catch(Exception ex){}
                closeDatabase();
            }
        }


        // This is assigned after the lock is released, because only local objects are touched
        // here.
        results.reviews = listreview;
        return results;
    }

    /**
     * Gets the review list for a Subject Matter, Category and location
     *
     * @param subjectMatterID the subject matter id
     * @param categoryID the category id
     * @param loc the gps location
     * @return the reviews for subject matter, category and location
     */
    public ArrayList<Review> getReviewsForSubjectMatterAndCategory(String subjectMatterID, String categoryID,String loc) {

        // This variant has no paging and returns every match. A review must also match the given
        // gps_location exactly as stored.
        Log.d("Spotlight Log: ",TAG + "> getReviewsForSubjectMatterAndCategory");

        ArrayList<Review> listreview = new ArrayList<Review>();

        Cursor cursor = null;
        synchronized (lock) {
            try {

                openDatabase();

                String querystr = "";

                // This is the same join and order as the paged query, with an extra exact-match
                // filter on gps_location.
                querystr = "SELECT r.* " +
                        "FROM subject_matters sm " +
                        " INNER JOIN reviews r ON sm.uniqueID=r.subject_matter_id " +
                        " INNER JOIN reviews_categories rc " +
                        " ON r.uniqueID = rc.review_id " +
                        "WHERE r.subject_matter_id=?  AND rc.category_id=? AND r.gps_location=?";

                querystr+=" order by r.review_rank, r.creationDate desc";

                Log.d("Spotlight Log: ", querystr);
                // rawQuery binds every argument as a string. A null subjectMatterID, categoryID or
                // loc makes the binding throw, which ends in the catch below with an empty list.
                cursor = sqLiteDatabase.rawQuery(querystr, new String[]{subjectMatterID,categoryID,loc});


                // Each row is mapped field by field, the same way as in the paged variant. Keep
                // the three mappings in step when columns change.
                if (cursor.moveToFirst()) {
                    do {
                        Review tmpreview = new Review();
                        tmpreview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        tmpreview.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        tmpreview.setSubjectMatter(this.getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
                        tmpreview.setHasImage(cursor.getInt(cursor.getColumnIndex("hasImage")) == 1);
                        tmpreview.setImageUri(cursor.getString(cursor.getColumnIndex("path")));
                        tmpreview.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        tmpreview.setIsFromReview(cursor.getInt(cursor.getColumnIndex("from_request")) == 1);
                        tmpreview.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));
                        tmpreview.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        tmpreview.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        tmpreview.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                        DateTime task_start_date = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_start_date")));
                        tmpreview.setTask_start_date(task_start_date);

                        DateTime task_end_date = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_end_date")));
                        tmpreview.setTask_end_date(task_end_date);

                        tmpreview.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));
                        tmpreview.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        List<Comment> tmpcomments = getCommentsForReview(tmpreview.getUniqueID());
                        tmpreview.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        tmpreview.setComments(tmpcomments);

                        List<Like> tmplikes = getLikesForReview(tmpreview.getUniqueID());
                        tmpreview.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        tmpreview.setLikes(tmplikes);


                        List<ReviewView> tmpviews = getViewsForReview(tmpreview.getUniqueID());
                        tmpreview.setReviewViews(tmpviews);
                        tmpreview.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> tmpcategories = getCategoriesForReview(tmpreview.getUniqueID());
                        tmpreview.setCategories(tmpcategories );

                        tmpreview.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));

                        String lastsynchedtime =cursor.getString(cursor.getColumnIndex("lastSyncTime"));

                        tmpreview.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));

                        tmpreview.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        tmpreview.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        tmpreview.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        String dcreation = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String dupdate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        tmpreview.setCreatedDate(CommonStuff.parseDateTime(dcreation));
                        tmpreview.setUpdatedDate(CommonStuff.parseDateTime(dupdate));
                        tmpreview.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        tmpreview.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        tmpreview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        tmpreview.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        listreview.add(tmpreview);
                    } while (cursor.moveToNext());

                }
                else
                {
                    Log.d("Spotlight Log: ","Category Data is empty!");
                }


            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null && cursor.isClosed() == false) {
                        cursor.close();
                    }
                } catch(Exception ex){}
                closeDatabase();
            }

            // Returning inside the synchronized block still runs the finally first, so the
            // database is always closed before the lock is released.
            return listreview;
        }
    }



    /**
     * Gets the review list for a Subject Matter and Category
     *
     * @param subjectMatterID the subject matter id
     * @param categoryID the category id
     * @return the reviews for subject matter and category
     */
    public ArrayList<Review> getReviewsForSubjectMatterAndCategory(String subjectMatterID, String categoryID) {

        // This variant has no paging and no location filter. It returns every review linked to the
        // subject matter and category, in one list.
        Log.d("Spotlight Log: ",TAG + "> getReviewsForSubjectMatterAndCategory");

        ArrayList<Review> listreview = new ArrayList<Review>();

        Cursor cursor = null;
        synchronized (lock) {
            try {

                openDatabase();

                String querystr = "";

                // This is the same join and filters as the paged query, so each page of that
                // method is a slice of this result in the same order.
                querystr = "SELECT r.* " +
                        "FROM subject_matters sm " +
                        " INNER JOIN reviews r ON sm.uniqueID=r.subject_matter_id " +
                        " INNER JOIN reviews_categories rc " +
                        " ON r.uniqueID = rc.review_id " +
                        "WHERE r.subject_matter_id=?  AND rc.category_id=?";

                querystr+=" order by r.review_rank, r.creationDate desc";

                Log.d("Spotlight Log: ", querystr);
                // Only two arguments are bound, matching the two placeholders. Adding a filter
                // means adding its value here in the same position.
                cursor = sqLiteDatabase.rawQuery(querystr, new String[]{subjectMatterID,categoryID});


                // Every row is fully built, including its nested lookups, before the next one is
                // read. A large category is therefore slower here than with paging.
                if (cursor.moveToFirst()) {
                    do {
                        Review tmpreview = new Review();
                        tmpreview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        tmpreview.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        tmpreview.setSubjectMatter(this.getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
                        tmpreview.setHasImage(cursor.getInt(cursor.getColumnIndex("hasImage")) == 1);
                        tmpreview.setImageUri(cursor.getString(cursor.getColumnIndex("path")));
                        tmpreview.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        tmpreview.setIsFromReview(cursor.getInt(cursor.getColumnIndex("from_request")) == 1);
                        tmpreview.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));
                        tmpreview.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        tmpreview.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        tmpreview.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                        DateTime task_start_date = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_start_date")));
                        tmpreview.setTask_start_date(task_start_date);

                        DateTime task_end_date = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_end_date")));
                        tmpreview.setTask_end_date(task_end_date);

                        tmpreview.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));
                        tmpreview.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        List<Comment> tmpcomments = getCommentsForReview(tmpreview.getUniqueID());
                        tmpreview.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        tmpreview.setComments(tmpcomments);

                        List<Like> tmplikes = getLikesForReview(tmpreview.getUniqueID());
                        tmpreview.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        tmpreview.setLikes(tmplikes);


                        List<ReviewView> tmpviews = getViewsForReview(tmpreview.getUniqueID());
                        tmpreview.setReviewViews(tmpviews);
                        tmpreview.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> tmpcategories = getCategoriesForReview(tmpreview.getUniqueID());
                        tmpreview.setCategories(tmpcategories );

                        tmpreview.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));

                        String lastsynchedtime =cursor.getString(cursor.getColumnIndex("lastSyncTime"));

                        tmpreview.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));

                        tmpreview.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        tmpreview.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        tmpreview.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        String dcreation = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String dupdate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        tmpreview.setCreatedDate(CommonStuff.parseDateTime(dcreation));
                        tmpreview.setUpdatedDate(CommonStuff.parseDateTime(dupdate));
                        tmpreview.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        tmpreview.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        tmpreview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        tmpreview.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        listreview.add(tmpreview);
                    } while (cursor.moveToNext());

                }
                else
                {
                    Log.d("Spotlight Log: ","REview Data is empty!");
                }


            } catch (Exception ex) {
                // Failures are logged, not thrown. An empty list can mean either no matching
                // reviews or an error that was already reported.
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null && cursor.isClosed() == false) {
                        cursor.close();
                    }
                } catch(Exception ex){}
                // The database is closed on every path, so callers never get an open handle back
                // from this class.
                closeDatabase();
            }

            return listreview;
        }
    }

    /*
     * Reads paged review lists from the local SQLite database. Every query runs inside a lock on
     * "lock", with openDatabase() at the start and closeDatabase() in finally, so each open/close pair
     * stays within one critical section.
     */

    // get all reviews for a particular subject matter, category and location
    public ReviewsResult getReviewsForSubjectMatterAndCategory(String subjectMatterID, String categoryID, String loc, int offset){
        Log.d("Spotlight Log: ", TAG + "> getReviewsForSubjectMatterAndCategory");
        ReviewsResult results = new ReviewsResult();
        ArrayList<Review> reviews = new ArrayList<Review>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // The count uses the same joins and filters as the page query below, so
                // total_items is the total over all pages, not the size of this page. Reviews with
                // no matching subject_matters row or no category link are left out of both.
                cursor = sqLiteDatabase.rawQuery("SELECT count(r._id) total_items" +
                                " FROM subject_matters sm " +
                                " INNER JOIN reviews r ON sm.uniqueID=r.subject_matter_id" +
                                " INNER JOIN reviews_categories rc  ON r.uniqueID = rc.review_id" +
                                " WHERE r.subject_matter_id=? AND rc.category_id=? AND r.gps_location=?",
                        new String[] {subjectMatterID, categoryID, loc});
                // count() always yields exactly one row, so moveToFirst() succeeds even when
                // nothing matches, and total_items is then 0.
                cursor.moveToFirst();
                results.total_items = cursor.getInt(0);

                // close the cursor
                cursor.close();
                // The cursor variable is reused for this query. The count cursor is closed first
                // so it is not left open, because finally only sees the last cursor assigned.
                String sql = "SELECT r.*" +
                        " FROM subject_matters sm " +
                        " INNER JOIN reviews r ON sm.uniqueID=r.subject_matter_id" +
                        " INNER JOIN reviews_categories rc  ON r.uniqueID = rc.review_id" +
                        " WHERE r.subject_matter_id=? AND rc.category_id=? AND r.gps_location=?";
                // sorting order by default
                sql = sql + " order by r.review_rank, r.creationDate desc";
                //pagination, 10 items per page
                sql = sql + " LIMIT ? OFFSET ? ";
                // The sort is review_rank ascending, then newest creationDate first within equal
                // ranks, because "desc" applies only to creationDate. The page size is fixed at
                // 10, and offset counts rows, not pages: the third page is offset 20. If
                // total_items is 23, offset 20 returns 3 rows. Both values are bound as text, and
                // SQLite converts them to integers for LIMIT and OFFSET.
                cursor = sqLiteDatabase.rawQuery(sql, new String[] {subjectMatterID, categoryID, loc, String.valueOf(10), String.valueOf(offset)});

                // An offset past the end gives an empty page while total_items can still be
                // non-zero. The caller gets an empty list, not an error.
                if(cursor.moveToFirst()) {
                    do {
                        Review rv = new Review();
                        rv.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rv.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        // This nested lookup, like the comment, like, view and category lookups
                        // below, runs one more query per row while this cursor is still open and
                        // the lock is held.
                        rv.setSubjectMatter(getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
                        // hasImage
                        boolean b = cursor.getInt(cursor.getColumnIndex("hasImage")) == 1;
                        rv.setHasImage(b);
                        String uri = cursor.getString(cursor.getColumnIndex("path"));
                        rv.setImageUri(uri);
                        //review text
                        rv.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));

                        rv.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        rv.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        rv.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                        // task units
                        String task_start_date = cursor.getString(cursor.getColumnIndex("task_start_date"));
                        DateTime startdate = CommonStuff.parseDateTime(task_start_date);
                        rv.setTask_start_date(startdate);
                        String task_end_date = cursor.getString(cursor.getColumnIndex("task_end_date"));
                        DateTime enddate = CommonStuff.parseDateTime(task_end_date);
                        rv.setTask_end_date(enddate);
                        rv.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));

                        // review rank
                        rv.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        List<Comment> lc = getCommentsForReview(rv.getUniqueID());
                        // The count comes from the stored column, not from lc.size(), so the two
                        // are not recomputed against each other here.
                        rv.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        rv.setComments(lc);

                        List<Like> ll = getLikesForReview(rv.getUniqueID());
                        rv.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        rv.setLikes(ll);

                        List<ReviewView> lvc = getViewsForReview(rv.getUniqueID());
                        rv.setReviewViews(lvc);
                        rv.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> lcategories = getCategoriesForReview(rv.getUniqueID());
                        rv.setCategories(lcategories);

                        // sync state
                        rv.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                        String lastsynchedTimeStr = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        DateTime lastsyncDateTime = CommonStuff.parseDateTime(lastsynchedTimeStr);
                        rv.setLastsynchedtime(lastsyncDateTime);

                        // location
                        rv.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        rv.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        rv.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));

                        String creationdateStr = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String updatedateStr = cursor.getString(cursor.getColumnIndex("updateDate"));
                        DateTime creationdateDateTime = CommonStuff.parseDateTime(creationdateStr);
                        DateTime updatedateDateTime = CommonStuff.parseDateTime(updatedateStr);

                        rv.setCreatedDate(creationdateDateTime);
                        rv.setUpdatedDate(updatedateDateTime);

                        rv.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        rv.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));

                        rv.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rv.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        reviews.add(rv);

                    } while (cursor.moveToNext());
                }else{
                    Log.d("Spotlight Log: ", "Category Data is empty!");
                }

            }catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }finally {

                // If the second rawQuery throws, "cursor" still refers to the count cursor, which
                // is already closed. The isClosed() check avoids closing it twice. Errors from
                // close() are ignored so that closeDatabase() still runs.
                try{
                    if(cursor !=null && !cursor.isClosed()){
                        cursor.close();
                    }
                }catch(Exception e){
                }
                closeDatabase();
            }
        }// end synchronized block

        // This is set outside the lock because the list is local to this call. It is never null,
        // only possibly empty.
        results.reviews = reviews;
        return results;
    }

    // get all reviews for a particular subject matter
    public ReviewsResult getReviewsForSubjectMatter(String subjectMatterID, int offset){
        Log.d("Spotlight Log: ", TAG + "> getReviewsForSubjectMatter");
        ReviewsResult results = new ReviewsResult();

        ArrayList<Review> reviews = new ArrayList<Review>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // total_items counts every matching review, independent of offset.
                cursor = sqLiteDatabase.rawQuery(
                        "SELECT count(_id) total_items FROM reviews WHERE subject_matter_id =?",
                        new String[] {subjectMatterID });
                cursor.moveToFirst();
                results.total_items = cursor.getInt(0);
                // close the cursor
                cursor.close();

                // The cursor variable is reused here. The count cursor above was closed first,
                // because finally only closes the last one assigned.
                String sql = "SELECT * FROM reviews WHERE subject_matter_id =?";
                // sorting order by default
                sql = sql + " order by review_rank,creationDate desc";
                //pagination, 10 items per page
                sql = sql + " LIMIT ? OFFSET ? ";
                // Ten rows per page. The offset is a row count, so the second page is offset 10.
                cursor = sqLiteDatabase.rawQuery(sql,
                        new String[] { subjectMatterID, String.valueOf(10), String.valueOf(offset) });

                if(cursor.moveToFirst()) {
                    do {
                        Review rv = new Review();
                        rv.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rv.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        rv.setSubjectMatter(getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));

                        // hasImage
                        boolean b = cursor.getInt(cursor.getColumnIndex("hasImage")) == 1;
                        rv.setHasImage(b);
                        String uri = cursor.getString(cursor.getColumnIndex("path"));
                        rv.setImageUri(uri);

                        // The request link is read here and in getReviewsByUser, but not by the
                        // category query.
                        rv.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        // Only a stored 1 marks the review as coming from a request.
                        boolean b2 = cursor.getInt(cursor.getColumnIndex("from_request")) == 1;
                        rv.setIsFromReview(b2);

                        //review text
                        rv.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));

                        rv.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        rv.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        rv.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                        // task units
                        String task_start_date = cursor.getString(cursor.getColumnIndex("task_start_date"));
                        DateTime startdate = CommonStuff.parseDateTime(task_start_date);
                        rv.setTask_start_date(startdate);
                        String task_end_date = cursor.getString(cursor.getColumnIndex("task_end_date"));
                        DateTime enddate = CommonStuff.parseDateTime(task_end_date);
                        rv.setTask_end_date(enddate);
                        rv.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));

                        // review rank
                        rv.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        List<Comment> lc = getCommentsForReview(rv.getUniqueID());
                        rv.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        rv.setComments(lc);

                        List<Like> ll = getLikesForReview(rv.getUniqueID());
                        rv.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        rv.setLikes(ll);

                        List<ReviewView> lvc = getViewsForReview(rv.getUniqueID());
                        rv.setReviewViews(lvc);
                        rv.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> lcategories = getCategoriesForReview(rv.getUniqueID());
                        rv.setCategories(lcategories);

                        // sync state
                        rv.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                        String lastsynchedTimeStr = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        DateTime lastsyncDateTime = CommonStuff.parseDateTime(lastsynchedTimeStr);
                        rv.setLastsynchedtime(lastsyncDateTime);

                        // location
                        rv.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        rv.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        rv.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));

                        String creationdateStr = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String updatedateStr = cursor.getString(cursor.getColumnIndex("updateDate"));
                        DateTime creationdateDateTime = CommonStuff.parseDateTime(creationdateStr);
                        DateTime updatedateDateTime = CommonStuff.parseDateTime(updatedateStr);

                        rv.setCreatedDate(creationdateDateTime);
                        rv.setUpdatedDate(updatedateDateTime);

                        rv.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        rv.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));

                        rv.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rv.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        reviews.add(rv);

                    } while (cursor.moveToNext());
                }else{
                    Log.d("Spotlight Log: ", "Category Data is empty!");
                }

            }catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }finally {

                // After a failure in the page query, "cursor" may still be the closed count
                // cursor. The isClosed() check skips a second close.
                try{
                    if(cursor !=null && !cursor.isClosed()){
                        cursor.close();
                    }
                }catch(Exception e){
                }
                closeDatabase();
            }
        }// end synchronized block

        results.reviews = reviews;

        return results;
    }

    // Get Reviews posted by a particular user ID
    public ReviewsResult getReviewsByUser(String userID, int offset){
        Log.d("Spotlight Log: ", TAG + "> getReviewsByUser");

        ArrayList<Review> reviews = new ArrayList<Review>();
        ReviewsResult results = new ReviewsResult();
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // total_items covers all of this user's reviews, not just the current page.
                cursor = sqLiteDatabase.rawQuery(
                        "SELECT count(_id) total_items FROM reviews WHERE created_by_user_id =?",
                        new String[] {userID });
                cursor.moveToFirst();
                results.total_items = cursor.getInt(0);

                // close the cursor
                cursor.close();

                String sql = "SELECT * FROM reviews WHERE created_by_user_id =?";
                // sorting order by default
                sql = sql + " order by review_rank,creationDate desc";
                //pagination, 10 items per page
                sql = sql + " LIMIT ? OFFSET ? ";
                // The offset is a row count: offset 0 is the first ten reviews and offset 10 is
                // the next ten.
                cursor = sqLiteDatabase.rawQuery(sql,
                        new String[] { userID, String.valueOf(10), String.valueOf(offset) });

                if(cursor.moveToFirst()) {
                    do {
                        Review rv = new Review();
                        rv.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rv.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        rv.setSubjectMatter(getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
                        // hasImage
                        boolean b = cursor.getInt(cursor.getColumnIndex("hasImage")) == 1;
                        rv.setHasImage(b);
                        String uri = cursor.getString(cursor.getColumnIndex("path"));
                        rv.setImageUri(uri);

                        // The request link is read for this query, as in
                        // getReviewsForSubjectMatter.
                        rv.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        boolean b2 = cursor.getInt(cursor.getColumnIndex("from_request")) == 1;
                        rv.setIsFromReview(b2);

                        //review text
                        rv.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));

                        rv.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        rv.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        rv.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

                        // task units
                        String task_start_date = cursor.getString(cursor.getColumnIndex("task_start_date"));
                        DateTime startdate = CommonStuff.parseDateTime(task_start_date);
                        rv.setTask_start_date(startdate);
                        String task_end_date = cursor.getString(cursor.getColumnIndex("task_end_date"));
                        DateTime enddate = CommonStuff.parseDateTime(task_end_date);
                        rv.setTask_end_date(enddate);
                        rv.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));

                        // review rank
                        rv.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        List<Comment> lc = getCommentsForReview(rv.getUniqueID());
                        rv.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        rv.setComments(lc);

                        List<Like> ll = getLikesForReview(rv.getUniqueID());
                        rv.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        rv.setLikes(ll);

                        List<ReviewView> lvc = getViewsForReview(rv.getUniqueID());
                        rv.setReviewViews(lvc);
                        rv.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> lcategories = getCategoriesForReview(rv.getUniqueID());
                        rv.setCategories(lcategories);

                        // sync state
                        rv.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                        String lastsynchedTimeStr = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        DateTime lastsyncDateTime = CommonStuff.parseDateTime(lastsynchedTimeStr);
                        rv.setLastsynchedtime(lastsyncDateTime);

                        // location
                        rv.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        rv.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        rv.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));

                        String creationdateStr = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String updatedateStr = cursor.getString(cursor.getColumnIndex("updateDate"));
                        DateTime creationdateDateTime = CommonStuff.parseDateTime(creationdateStr);
                        DateTime updatedateDateTime = CommonStuff.parseDateTime(updatedateStr);

                        rv.setCreatedDate(creationdateDateTime);
                        rv.setUpdatedDate(updatedateDateTime);

                        rv.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        rv.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));

                        rv.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        rv.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        reviews.add(rv);

                    } while (cursor.moveToNext());
                }else{
                    Log.d("Spotlight Log: ", "Category Data is empty!");
                }

            }catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }finally {

                // The isClosed() check covers the case where the count cursor, already closed, is
                // still the one held here.
                try{
                    if(cursor !=null && !cursor.isClosed()){
                        cursor.close();
                    }
                }catch(Exception e){
                }
                closeDatabase();
            }
        }// end synchronized block
        results.reviews = reviews;
        return results;
    }

    /*
     * Read-only queries over the review tables. Each call takes the lock, opens the database, runs one
     * query, maps every row into a model, then closes the cursor and the database. Exceptions are
     * logged and swallowed, so callers always get a list, possibly empty or partly filled, and never
     * an exception.
     */

    public List<SubjectMatterCategoryReviewSummary> getCategoriesForReviewForSubjectMatter(SubjectMatter submatter) {

        Log.d("Spotlight Log: ",TAG+"> getCategoriesForReviewForSubjectMatter");

        List<SubjectMatterCategoryReviewSummary> rcList = new ArrayList<>();

        Cursor cursor = null;
        // The lock covers the whole open, query, close sequence, so two calls through this object
        // cannot interleave and close the database under each other.
        synchronized (lock) {
            try {
                openDatabase();
                // GROUP BY yields one row per category of the subject matter. Its phone numbers
                // are merged by GROUP_CONCAT(DISTINCT ...) into one comma-separated string.
                // Because the join to subject_matter_numbers is INNER, a subject matter with no
                // number rows returns no rows at all.
                String selectQuery = "SELECT rc.*, c.title,c.alias, c.parent_category_id," +
                        "c.category_type, s.subjectmattername, sn.subject_matter_id, s.photopath, GROUP_CONCAT(DISTINCT telephonenumber) AS phonenumbers " +
                        " FROM reviews_categories_subject rc " +
                        " INNER JOIN Categories c " +
                        " ON rc.category_id= c.uniqueID INNER JOIN subject_matters s " +
                        " ON rc.subject_matter_id= s.uniqueID INNER JOIN subject_matter_numbers sn " +
                        " ON s.uniqueID= sn.subject_matter_id " +
                        "WHERE rc.subject_matter_id =?" +
                        " GROUP BY sn.subject_matter_id,  rc.category_id";

                // A null submatter fails here inside the try, so the result is an empty list
                // rather than a thrown exception.
                cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{submatter.getUniqueID()});
                // moveToFirst is false on an empty result. The do-while then reads the first row
                // before advancing, so no row is skipped.
                if (cursor.moveToFirst()) {
                    do {

                        SubjectMatterCategoryReviewSummary rc = new SubjectMatterCategoryReviewSummary();

                        // The subject id comes from the argument, not from the cursor.
                        rc.setSubject_matter_uniqueid(submatter.getUniqueID());
                        // If a named column is absent, getColumnIndex yields -1. The read then
                        // fails into the catch, and rows mapped so far are still returned.
                        rc.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
                        rc.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        rc.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        rc.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                        rc.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));

                        rc.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                        rc.setPhonenumbers(cursor.getString(cursor.getColumnIndex("phonenumbers")));
                        rc.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                        rc.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));

                        rc.setFive_stars(cursor.getInt(cursor.getColumnIndex("five_stars")));
                        rc.setFour_stars(cursor.getInt(cursor.getColumnIndex("four_stars")));
                        rc.setThree_stars(cursor.getInt(cursor.getColumnIndex("three_stars")));
                        rc.setTwo_stars(cursor.getInt(cursor.getColumnIndex("two_stars")));
                        rc.setOne_stars(cursor.getInt(cursor.getColumnIndex("one_stars")));

                        String supdateDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"));
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        rc.setLastUpdateDate(updateDate);

                        // all is the number of ratings and totalval is the star-weighted sum. For
                        // example, 2 five-star and 1 three-star ratings give all = 3 and totalval
                        // = 13.
                        long all = rc.getFive_stars() + rc.getFour_stars() + rc.getThree_stars() + rc.getTwo_stars() + rc.getOne_stars();
                        long totalval = (rc.getFive_stars() * 5) + (rc.getFour_stars() * 4) + (rc.getThree_stars() * 3) + (rc.getTwo_stars() * 2) + (rc.getOne_stars());

                        rc.setRatingsCount(all);
                        // The 1.0 factor forces floating-point division: 13 / 3 gives 4.333
                        // instead of 4. When all five counts are zero the rating is 0.
                        rc.setStarRating(all == 0 ? 0f : (float) (1.0 * totalval / all));

                        rcList.add(rc);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Category Data for Review is empty!");
                }


            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                // Closing the cursor has its own try so that a failure there still lets
                // closeDatabase run.
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                } catch (Exception e) {

                }
                // This runs on both success and failure, so the database never stays open after a
                // call.
                closeDatabase();
            }

            // The return sits after the finally block, so the list is returned even when the query
            // or mapping threw part way through.
            return rcList;
        }
    }

    public List<CategoryReview> getCategoriesForReview(String reviewUniqueID) {
        Log.d("Spotlight Log: ",TAG+"> getCategoriesForReview");

        List<CategoryReview> rcList = new ArrayList<>();
        Cursor cursor = null;
        synchronized (lock) {
        try {
            openDatabase();
            // DISTINCT drops exact duplicate rows produced by the join.
            String selectQuery =
                    "SELECT distinct rc.*, c.title,c.alias,c.category_type,c.parent_category_id FROM reviews_categories rc " +
                    " INNER JOIN Categories c " +
                    " ON rc.category_id= c.uniqueID WHERE review_id =?";

            cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{reviewUniqueID});
            if (cursor.moveToFirst()) {
                do {

                    CategoryReview rc = new CategoryReview();

                    rc.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    rc.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                    rc.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
                    rc.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    rc.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                    rc.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                    rc.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));

                    // Column names differ between tables (lastSyncTime, createdDate, updateDate
                    // here). Each mapper must use its own table's names.
                    String lastsynchedtime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                    rc.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));
                    rc.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));

                    String createdDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                    String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                    rc.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    rc.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                    rc.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    rc.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    rc.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));



                    rcList.add(rc);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Category Data for Review is empty!");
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
            closeDatabase();
        }

        return rcList;
        }
    }

    public List<SubjectMatterCategoryReviewSummary> getSubjectMatterCategoriesForReview(String subjectMatterUniqueID, String categoryUniqueID) {
        Log.d("Spotlight Log: ",TAG+"> getCommentsForReview");
        List<SubjectMatterCategoryReviewSummary> rcList = new ArrayList<>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // Both subject and category are fixed by the WHERE clause, and the rows are
                // grouped by subject matter, so this returns at most one summary row.
                String selectQuery = "SELECT rc.*, c.title,c.alias, c.category_type,c.parent_category_id, " +
                        "s.subjectmattername, s.photopath, GROUP_CONCAT(DISTINCT telephonenumber) AS phonenumbers " +
                        " FROM reviews_categories_subject rc " +
                        " INNER JOIN Categories c " +
                        " ON rc.category_id= c.uniqueID INNER JOIN subject_matters s " +
                        " ON rc.subject_matter_id= s.uniqueID INNER JOIN subject_matter_numbers sn " +
                        " ON s.uniqueID= sn.subject_matter_id " +
                        "WHERE rc.subject_matter_id =? AND category_id =? " +
                        " GROUP BY rc.subject_matter_id";
                Log.d("Spotlight Log: ", selectQuery);
                cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{subjectMatterUniqueID, categoryUniqueID});
                if (cursor.moveToFirst()) {
                    do {

                        SubjectMatterCategoryReviewSummary rc = new SubjectMatterCategoryReviewSummary();

                        // Both ids are taken from the arguments, not read back from the cursor.
                        rc.setSubject_matter_uniqueid(subjectMatterUniqueID);
                        rc.setCategory_uniqueid(categoryUniqueID);
                        rc.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        rc.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        rc.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                        rc.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));

                        rc.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                        rc.setPhonenumbers(cursor.getString(cursor.getColumnIndex("phonenumbers")));
                        rc.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        rc.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));

                        rc.setFive_stars(cursor.getInt(cursor.getColumnIndex("five_stars")));
                        rc.setFour_stars(cursor.getInt(cursor.getColumnIndex("four_stars")));
                        rc.setThree_stars(cursor.getInt(cursor.getColumnIndex("three_stars")));
                        rc.setTwo_stars(cursor.getInt(cursor.getColumnIndex("two_stars")));
                        rc.setOne_stars(cursor.getInt(cursor.getColumnIndex("one_stars")));

                        String supdateDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"));
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        rc.setLastUpdateDate(updateDate);

                        long all = rc.getFive_stars() + rc.getFour_stars() + rc.getThree_stars() + rc.getTwo_stars() + rc.getOne_stars();
                        long totalval = (rc.getFive_stars() * 5) + (rc.getFour_stars() * 4) + (rc.getThree_stars() * 3) + (rc.getTwo_stars() * 2) + (rc.getOne_stars());

                        rc.setRatingsCount(all);
                        // Same rating as above: the weighted sum divided by the count, or 0 when
                        // there are no ratings.
                        rc.setStarRating(all == 0 ? 0f : (float) (1.0 * totalval / all));

                        rcList.add(rc);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Category Data for Review is empty!");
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
                closeDatabase();
            }

            return rcList;
        }
    }

    public List<Comment> getCommentsForReview(String reviewUniqueID) {
        Log.d("Spotlight Log: ",TAG+"> getCommentsForReview");
        List<Comment> comList = new ArrayList<Comment>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // DESC applies only to commentDate. Rows are sorted by updatedDate ascending
                // first, and commentDate breaks ties newest first.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM comments WHERE review_id =? ORDER BY updatedDate,commentDate DESC", new String[]{reviewUniqueID});

                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {
                        Comment comment = new Comment();
                        comment.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        comment.setCommentText(cursor.getString(cursor.getColumnIndex("CommentText")));
                        comment.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));

                        String lastsynchedtime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        comment.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));
                        comment.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        comment.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        comment.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));

                        String createdDate = cursor.getString(cursor.getColumnIndex("commentDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        comment.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        comment.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                        comment.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        comment.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        comment.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        // Adding comment to list
                        comList.add(comment);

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
           closeDatabase();
        }

        return comList;
      }
    }

    public List<Like> getLikesForReview(String reviewUniqueID) {
        Log.d("Spotlight Log: ",TAG+"> getLikesForReview");
        List<Like> likeList = new ArrayList<Like>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // There is no ORDER BY, so the order of likes is whatever SQLite returns.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM likes WHERE review_id =?", new String[]{reviewUniqueID});

                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {
                        Like like = new Like();
                        like.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));

                        like.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                        String lastsynchedtime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        like.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));
                        like.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));

                        // In the likes table the creation date is stored under commentDate and the
                        // update date under updatedDate.
                        String createdDate = cursor.getString(cursor.getColumnIndex("commentDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        like.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        like.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));

                        like.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        like.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        like.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));

                        // Adding like to list
                        likeList.add(like);

                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Like Data is empty!");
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
            closeDatabase();
        }

        return likeList;
      }
    }

    public List<ReviewView> getViewsForReview(String reviewUniqueID) {
        Log.d("Spotlight Log: ",TAG+"> getViewsForReview");
        List<ReviewView> viewList = new ArrayList<ReviewView>();

        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // There is no ORDER BY, so the order of views is whatever SQLite returns.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM views WHERE review_id =?", new String[]{reviewUniqueID});

                // looping through all rows and adding to list
                if (cursor.moveToFirst()) {
                    do {
                        ReviewView view = new ReviewView();
                        view.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        view.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                        String lastsynchedtime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        view.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));
                        view.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));

                        // In the views table the creation date is commentDate but the update date
                        // is updateDate, unlike likes and comments, which use updatedDate.
                        String createdDate = cursor.getString(cursor.getColumnIndex("commentDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        view.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        view.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));

                        view.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        view.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        view.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));

                        // Adding view to list
                        viewList.add(view);

                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "View Data is empty!");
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
            closeDatabase();
        }

        return viewList;
      }
    }

    /*
     * Data access for the local review tables. Each method takes the shared lock and opens and closes
     * the database around its own work. A method may call another one that also locks, because a Java
     * monitor can be re-entered by the thread that already holds it.
     */

    /**
     * Returns view rows whose updateSequenceNumber is above usn, for incremental sync. It returns
     * an empty list when nothing matches. If an error occurs, the list holds only the rows read
     * before it.
     */
    public List<ReviewView> getReviewViews(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getReviewViews");
        List<ReviewView> reviewViewList = new ArrayList<ReviewView>();
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // The comparison is strict, so passing the last sequence number already synced
                // returns only later changes.
                String query = "SELECT * FROM views WHERE updateSequenceNumber >?";
                cursor = sqLiteDatabase.rawQuery(query, new String[]{usn});

                // moveToFirst returns false on an empty result, so the loop body runs only when at
                // least one row exists.
                if (cursor.moveToFirst()) {
                    do {
                        ReviewView reviewView = new ReviewView();
                        // getColumnIndex gives -1 for a column missing from the table, and reading
                        // index -1 throws. The catch below then ends the loop early.
                        reviewView.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        reviewView.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                        String lasySyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));

                        DateTime lastSycTime = CommonStuff.parseDateTime(lasySyncTime);
                        reviewView.setLastsynchedtime(lastSycTime);
                        reviewView.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));

                        String createdDateStr = cursor.getString(cursor.getColumnIndex("commentDate"));
                        String updatedDateStr = cursor.getString(cursor.getColumnIndex("updateDate"));

                        reviewView.setCreatedDate(CommonStuff.parseDateTime(createdDateStr));
                        reviewView.setUpdatedDate(CommonStuff.parseDateTime(updatedDateStr));
                        reviewView.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        reviewView.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        reviewView.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));

                        reviewViewList.add(reviewView);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "View Data is empty!");
                }
            } catch (Exception e) {
                // Errors are logged and reported but not rethrown, so callers always get a list
                // back, never an exception.
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                // The cursor is closed before the database, and close errors are swallowed so that
                // closeDatabase still runs.
                if (cursor != null) {
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                }
                closeDatabase();
            }
        }
        return reviewViewList;
    }

    /**
     * Inserts or updates the star-count summary for one subject matter and category pair. A row
     * counts as existing when it matches both ids.
     */
    public boolean saveSubjectMatterCategoryReviewSummary(SubjectMatterCategoryReviewSummary subjectMatterCatReview) {
        Log.d("Spotlight Log: ", TAG + "> saveSubjectMatterCategoryReviewSummary");
        boolean status = true;
        long rowID = 0;
        // This produces text such as yyyy-MM-dd, then T, the time with milliseconds, and the zone
        // offset written with a colon (for example +01:00).
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        // The existence check and the write happen under the same lock. No other caller using this
        // lock can insert the same pair between the check and the insert.
        synchronized (lock) {
            openDatabase();
            ContentValues values = new ContentValues();
            values.put("subject_matter_id", subjectMatterCatReview.getSubject_matter_uniqueid());
            values.put("category_id", subjectMatterCatReview.getCategory_uniqueid());
            values.put("five_stars", subjectMatterCatReview.getFive_stars());
            values.put("four_stars", subjectMatterCatReview.getFour_stars());
            values.put("three_stars", subjectMatterCatReview.getThree_stars());
            values.put("two_stars", subjectMatterCatReview.getTwo_stars());
            values.put("one_stars", subjectMatterCatReview.getOne_stars());
            // When the date is null the column is left out of values. An update then keeps the
            // stored date, and an insert leaves the column unset.
            if (subjectMatterCatReview.getLastUpdateDate() != null)
                values.put("lastUpdateDate", subjectMatterCatReview.getLastUpdateDate().toString(formatter));

            //row exists, so update
            if (isSummaryExist(subjectMatterCatReview)) {
                // These two ids must match the pair that isSummaryExist looked up, or the update
                // would miss the row that was found.
                String whereClause = "subject_matter_id=? AND category_id=? ";
                String[] whereArgs = {subjectMatterCatReview.getSubject_matter_uniqueid(), subjectMatterCatReview.getCategory_uniqueid()};
                int update = sqLiteDatabase.update("reviews_categories_subject", values, whereClause, whereArgs);
                if (update <= -1)
                    status = false;
                else
                    status = true;
            } else {//else row needs to be added
                // insertOrThrow signals failure by throwing SQLException. This method does not
                // catch it, so it reaches the caller.
                rowID = sqLiteDatabase.insertOrThrow("reviews_categories_subject", null, values);
                if (rowID <= -1) {
                    status = false;
                } else {
                    status = true;
                }
            }
            closeDatabase();
        }
        return status;
    }

    /**
     * Returns true when at least one summary row matches both ids. It returns false when there is
     * no match and also when the query throws. A failed check therefore leads the caller to
     * insert.
     */
    private boolean isSummaryExist(SubjectMatterCategoryReviewSummary subjectMatterCatReview) {
        Log.d("Spotlight Log: ", TAG + "> isSummaryExist");
        Boolean rowExists = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                String whereClause = "subject_matter_id=? AND category_id=?";
                String[] whereArgs = {subjectMatterCatReview.getSubject_matter_uniqueid(), subjectMatterCatReview.getCategory_uniqueid()};
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviews_categories_subject WHERE " + whereClause, whereArgs);
                cursor.moveToFirst();
                // For an empty result moveToFirst fails and isAfterLast is true, so this yields
                // false without reading any column.
                rowExists = cursor.isAfterLast() ? false : true;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (cursor != null) {
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                }
                closeDatabase();
            }
        }
        return rowExists;
    }

    /**
     * Like isSummaryExist, but for the location aggregate table, keyed by subject_matter_id alone.
     * Any exception also yields false here.
     */
    private boolean isIndivSummaryLocExist(String uniqueID) {
        Log.d("Spotlight Log: ", TAG + "> isSummaryExist");
        Boolean rowExists = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                String whereClause = "subject_matter_id=?";
                String[] whereArgs = {uniqueID};
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM aggreg_loc_reviews_categories_subject WHERE " + whereClause, whereArgs);
                cursor.moveToFirst();
                rowExists = cursor.isAfterLast() ? false : true;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (cursor != null) {
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                }
                closeDatabase();
            }
        }
        return rowExists;
    }

    /**
     * Returns reviews with updateSequenceNumber above usn, each with its subject matter,
     * categories, comments and likes attached. An empty result gives an empty list, and an error
     * gives the rows read before it.
     */
    public List<Review> getAllReviewsForUSN(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getAllReviews");
        List<Review> reviewItems = new ArrayList<Review>();
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                String query = "SELECT * FROM reviews WHERE updateSequenceNumber >?";
                cursor = sqLiteDatabase.rawQuery(query, new String[]{usn});

                if (cursor.moveToFirst()) {
                    do {
                        Review reviewObj = new Review();

                        String uniqueKey = cursor.getString(cursor.getColumnIndex("uniqueID"));
                        reviewObj.setUniqueID(uniqueKey);
                        reviewObj.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));
                        reviewObj.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        reviewObj.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));

                        // The nested lookups run while this cursor is still open and the lock is
                        // held. They depend on the lock being reentrant for this thread.
                        reviewObj.setSubjectMatter(getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
                        reviewObj.setEdited(cursor.getInt(cursor.getColumnIndex("edited")));
                        reviewObj.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        DateTime taskStartDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_start_date")));
                        reviewObj.setTask_start_date(taskStartDate);
                        DateTime taskEndDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_end_date")));
                        reviewObj.setTask_end_date(taskEndDate);
                        reviewObj.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));
                        reviewObj.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));
                        reviewObj.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        // Only the stored value 1 maps to true; 0 and any other value give false.
                        reviewObj.setIsFromReview(cursor.getInt(cursor.getColumnIndex("from_request")) == 1);
                        // Child records are looked up by this row's uniqueID, so each review gets
                        // only its own categories, comments and likes.
                        List<CategoryReview> listCategories = getCategoriesForReview(uniqueKey);
                        reviewObj.setCategories(listCategories);
                        List<Comment> comments = getCommentsForReview(uniqueKey);
                        reviewObj.setComments(comments);
                        List<Like> likes = getLikesForReview(uniqueKey);
                        reviewObj.setLikes(likes);
                        reviewObj.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                        String lasySyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        DateTime lastSycTime = CommonStuff.parseDateTime(lasySyncTime);
                        reviewObj.setLastsynchedtime(lastSycTime);
                        reviewObj.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        reviewObj.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        reviewObj.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        String createDateStr = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String updateDateStr = cursor.getString(cursor.getColumnIndex("updateDate"));
                        reviewObj.setCreatedDate(CommonStuff.parseDateTime(createDateStr));
                        reviewObj.setUpdatedDate(CommonStuff.parseDateTime(updateDateStr));
                        reviewObj.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        reviewObj.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        // As with from_request, only 1 counts as having an image.
                        reviewObj.setHasImage(cursor.getInt(cursor.getColumnIndex("hasImage")) == 1);
                        reviewObj.setImageUri(cursor.getString(cursor.getColumnIndex("path")));
                        reviewObj.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        reviewItems.add(reviewObj);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Review Data is empty!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (cursor != null) {
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                }
                closeDatabase();
            }
        }
        return reviewItems;
    }

    /**
     * Returns category ratings with updateSequenceNumber above usn, using the same strict
     * comparison as the other sync reads. An empty result or an early error gives an empty or
     * partial list.
     */
    public List<CategoryReview> getAllCategoryReviewsForUSN(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getAllCategoryReviewsForUSN");
        List<CategoryReview> categoryList = new ArrayList<CategoryReview>();
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                String query = "SELECT * FROM reviews_categories WHERE updateSequenceNumber >?";
                cursor = sqLiteDatabase.rawQuery(query, new String[]{usn});

                if (cursor.moveToFirst()) {
                    do {
                        CategoryReview categoryReview = new CategoryReview();
                        categoryReview.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        categoryReview.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                        categoryReview.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
                        String lasySyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));

                        DateTime lastSycTime = CommonStuff.parseDateTime(lasySyncTime);
                        categoryReview.setLastsynchedtime(lastSycTime);
                        categoryReview.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        // This table stores creation time under createdDate. The reviews table
                        // uses creationDate, so the names are not interchangeable across tables.
                        String createdDateStr = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String updatedDateStr = cursor.getString(cursor.getColumnIndex("updateDate"));
                        categoryReview.setCreatedDate(CommonStuff.parseDateTime(createdDateStr));
                        categoryReview.setUpdatedDate(CommonStuff.parseDateTime(updatedDateStr));
                        categoryReview.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        categoryList.add(categoryReview);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Category Data for Review is empty!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (cursor != null) {
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                }
                closeDatabase();
            }
        }
        return categoryList;
    }

    /**
     * Returns the review whose uniqueID equals reviewID, or null when no row matches. It also
     * returns null when the query throws before the object is built.
     */
    public Review getReviewByReviewID(String reviewID) {
        Log.d("Spotlight Log: ", TAG + "> getReviewByReviewID");
        Cursor cursor = null;
        Review r = null;

        synchronized (lock) {
            try {
                openDatabase();
                String query = "SELECT * FROM reviews WHERE uniqueID=?";
                cursor = sqLiteDatabase.rawQuery(query, new String[]{reviewID});
                // Only the first matching row is used. A second row with the same uniqueID would
                // be ignored.
                if (cursor != null) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        r = new Review();
                        r.setReviewtext(cursor.getString(cursor.getColumnIndex("reviewtext")));
                        r.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                        r.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        r.setSubjectMatter(getSubjectMatterByID(cursor.getString(cursor.getColumnIndex("subject_matter_id"))));
                        r.setHasImage(cursor.getInt(cursor.getColumnIndex("hasImage")) == 1);
                        r.setImageUri(cursor.getString(cursor.getColumnIndex("path")));
                        r.setReviewRequestID(cursor.getString(cursor.getColumnIndex("requestID")));
                        r.setIsFromReview(cursor.getInt(cursor.getColumnIndex("from_request")) == 1);
                        r.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        DateTime taskStartDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_start_date")));
                        r.setTask_start_date(taskStartDate);
                        DateTime taskEndDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("task_end_date")));
                        r.setTask_end_date(taskEndDate);
                        r.setTask_no_of_days(cursor.getInt(cursor.getColumnIndex("task_no_of_days")));
                        r.setReview_rank(cursor.getFloat(cursor.getColumnIndex("review_rank")));

                        // Child lists are loaded with the requested reviewID, which equals this
                        // row's uniqueID because the query matched on it.
                        List<Comment> commentsList = getCommentsForReview(reviewID);
                        // The count is read from its stored column, not taken from the size of the
                        // loaded list, so the two can differ.
                        r.setCommentcount(cursor.getInt(cursor.getColumnIndex("commentcount")));
                        r.setComments(commentsList);
                        List<Like> likesList = getLikesForReview(reviewID);
                        r.setLikecount(cursor.getInt(cursor.getColumnIndex("viewcount")));
                        r.setLikes(likesList);
                        getViewsForReview(reviewID);
                        r.setViewCount(cursor.getInt(cursor.getColumnIndex("viewcount")));

                        List<CategoryReview> listCategories = getCategoriesForReview(reviewID);
                        r.setCategories(listCategories);
                        r.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                        String lasySyncTime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        DateTime lastSycTime = CommonStuff.parseDateTime(lasySyncTime);
                        r.setLastsynchedtime(lastSycTime);
                        r.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        r.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        r.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        String createDateStr = cursor.getString(cursor.getColumnIndex("creationDate"));
                        String updateDateStr = cursor.getString(cursor.getColumnIndex("updateDate"));
                        r.setCreatedDate(CommonStuff.parseDateTime(createDateStr));
                        r.setUpdatedDate(CommonStuff.parseDateTime(updateDateStr));
                        r.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        r.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        r.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        r.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        cursor.moveToNext();
                    } else {
                        Log.d("Spotlight Log: ", "Review Data is empty!");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                if (cursor != null) {
                    try {
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                }
                closeDatabase();
            }
        }
        return r;
    }

    /*
     * Reads and writes update sequence numbers, the last recorded location and caller rows. Each call
     * opens the database and closes it again in a finally block. Exceptions are logged to Crashlytics
     * and not rethrown, so callers get a default value ("0", null or a possibly partial list) instead
     * of an error.
     */

    /**
     * Writes the number for tblRef, stamped with the current date. A failure is logged and
     * swallowed, so the caller cannot tell whether the write happened.
     */
    public void saveUSN(final String tblRef, long usn) {
        Log.d("Spotlight Log: ", TAG + "> saveUSN");

        try {
            openDatabase();
            String sdate = CommonStuff.getDateTimeNow();

            ContentValues values = new ContentValues();
            values.put("UpdateSequenceNumber", usn);
            values.put("ReferenceTable", tblRef);
            values.put("UpdateDate", sdate);

            // an existing row for the table is updated, otherwise a new one is inserted
            String retrievedTblUSNVal = getUSNForTable(tblRef);
            // getUSNForTable gives "0" for a missing row, a null or empty value, a stored 0 and
            // any read error. Only a nonzero stored number leads to an update. Every other case
            // inserts a new row.
            if (!"0".equals(retrievedTblUSNVal)) {
                long result = sqLiteDatabase.update("UpdateSequenceNumbers", values, "ReferenceTable = ?",
                        new String[]{tblRef});
            } else {
                // insertOrThrow raises on a constraint failure. The catch below logs it, so it
                // never reaches the caller.
                sqLiteDatabase.insertOrThrow("UpdateSequenceNumbers", "_id", values);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns the stored number as text for tblRef, or "0" when there is no row, the value is null
     * or empty, or the query fails. Only the first matching row is read.
     */
    public String getUSNForTable(String tblRef) {

        Log.d("Spotlight Log: ", TAG + "> getUSNForTable");

        String usn = "0";

        synchronized (lock) {
            Cursor cursor = null;
            openDatabase();
            try {
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM UpdateSequenceNumbers WHERE ReferenceTable =?", new String[]{tblRef});

                if (cursor != null) {
                    cursor.moveToFirst();
                }

                if (cursor != null && !cursor.isAfterLast()) {

                    // If the column is missing, getColumnIndex gives -1 and getString throws. That
                    // is caught below and "0" is kept.
                    usn = cursor.getString(cursor.getColumnIndex("UpdateSequenceNumber"));

                    if (usn == null || "".equals(usn))
                        usn = "0";

                    cursor.moveToNext();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                // The cursor is closed before closeDatabase so it is not left open on a closed
                // database. Errors while closing are ignored so closeDatabase still runs.
                try {
                    if (cursor != null) {
                        if (!cursor.isClosed())
                            cursor.close();
                    }
                } catch (Exception cex) {

                }

                closeDatabase();
            }
            return usn;
        }
    }

    /**
     * ***********************************************************
     * START OF LAST SEEN LOCATIONS
     *  ***********************************************************
     */

    public LastSeenLocation getLastSeenLocation() {
        // Throwables not caught by the inner Exception handler, such as Errors, reach the outer
        // catch.
        try {
            Log.d("Spotlight Log: ", TAG + "> getLastSeenLocation");
            // Stays null when the table is empty or the query fails, so callers must handle a null
            // result.
            LastSeenLocation lastSeenLocation = null;
            synchronized (lock) {
                Cursor cursor = null;
                openDatabase();
                try {
                    // Only the row with the greatest creationDate is loaded. The order follows how
                    // SQLite compares the stored creationDate values.
                    cursor = sqLiteDatabase.rawQuery("SELECT * FROM lastRecordedLocation ORDER BY creationDate DESC  LIMIT 1 OFFSET 0", null);

                    if (cursor != null) {
                        cursor.moveToFirst();
                    }

                    if (cursor != null && !cursor.isAfterLast()) {

                        lastSeenLocation = new LastSeenLocation();
                        lastSeenLocation.setJson(cursor.getString(cursor.getColumnIndex("json")));
                        lastSeenLocation.setCreatedDate(CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("creationDate"))));
                        lastSeenLocation.setId(cursor.getString(cursor.getColumnIndex("_id")));

                        cursor.moveToNext();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                } finally {

                    try {
                        if (cursor != null) {
                            if (!cursor.isClosed())
                                cursor.close();
                        }
                    } catch (Exception cex) {

                    }

                    closeDatabase();
                }
                return lastSeenLocation;
            }
        } catch (Throwable thrown) {
            // Covers anything that escaped the inner handler, which only catches Exception.
            throw rethrow$(thrown);
        }
    }

    /**
     *  **********************************************************
     * END OF LAST SEEN LOCATIONS
     *  ***********************************************************
     */


    /**
     * ***********************************************************
     * START OF CALLER TABLE
     *  ***********************************************************
     */
    public List<Caller> queryCallerInfo(String saPhoneNo) {
        Log.d("Spotlight Log: ", TAG + "> queryCallerInfo");

        // Callers read before a failure stay in the list, so a partial list can be returned
        // without any error.
        List<Caller> cList = new ArrayList<Caller>();
        synchronized (lock) {
            openDatabase();
            Cursor cursor = null;
            try {
                // Matches the number as given and with every '+' removed. For example, "+254700"
                // also finds rows stored as "254700". A null number throws here, the catch logs
                // it, and an empty list is returned.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM callerInfo where telephoneNumber =? OR telephoneNumber=?", new String[]{saPhoneNo, saPhoneNo.replace("+", "")});

                if (cursor != null) {
                    cursor.moveToFirst();
                }

                while (cursor != null && !cursor.isAfterLast()) {


                    Caller caller = new Caller();

                    String uniqueiD = cursor.getString(cursor.getColumnIndex("uniqueID"));

                    caller.setUniqueID(uniqueiD);
                    caller.setTelephoneNumber(cursor.getString(cursor.getColumnIndex("telephoneNumber")));
                    caller.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                    caller.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                    caller.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                    caller.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                    caller.setVideo(cursor.getString(cursor.getColumnIndex("video")));
                    caller.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    caller.setNic(cursor.getString(cursor.getColumnIndex("nic")));
                    caller.setMapTooltip(cursor.getString(cursor.getColumnIndex("mapTooltip")));
                    caller.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    caller.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    caller.setnExtras(cursor.getString(cursor.getColumnIndex("nExtras")));
                    caller.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoURL")));
                    caller.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    caller.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    caller.setLocal(cursor.getString(cursor.getColumnIndex("local")));
                    caller.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    caller.setLinkedIn(cursor.getString(cursor.getColumnIndex("linkedInURL")));
                    caller.setFacebookpage(cursor.getString(cursor.getColumnIndex("facebookURL")));
                    caller.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                    caller.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                    caller.setAll_five_star(cursor.getInt(cursor.getColumnIndex("all_five_star")));
                    caller.setAll_four_star(cursor.getInt(cursor.getColumnIndex("all_four_star")));
                    caller.setAll_three_star(cursor.getInt(cursor.getColumnIndex("all_three_star")));
                    caller.setAll_two_star(cursor.getInt(cursor.getColumnIndex("all_two_star")));
                    caller.setAll_one_star(cursor.getInt(cursor.getColumnIndex("all_one_star")));

                    DateTime theDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("createdDate")));
                    DateTime updatedDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("updatedDate")));

                    caller.setCreatedDate(theDate);
                    caller.setUpdatedDate(updatedDate);
                    caller.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    caller.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    DateTime theLastSyncDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("lastSyncTime")));
                    caller.setLastsynchedtime(theLastSyncDate);
                    caller.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    caller.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                    caller.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                    // One extra query runs per caller. Only the first matching summary row is
                    // used. A caller with no summary row keeps whatever rating the Caller object
                    // starts with.
                    String query = "SELECT * FROM aggreg_loc_reviews_categories_subject where subject_matter_id = ?";
                    Cursor caller_categories_reviews_cursor = sqLiteDatabase.rawQuery(query, new String[]{uniqueiD});
                    boolean is_data_ok = caller_categories_reviews_cursor.moveToFirst();

                    //load up the caller rating
                    if (is_data_ok) {
                        SubjectMatterCategoryReviewSummary rating = new SubjectMatterCategoryReviewSummary();
                        rating.setSubject_matter_uniqueid(caller_categories_reviews_cursor.getString(caller_categories_reviews_cursor.getColumnIndex("subject_matter_id")));
                        rating.setSubjectmattername(caller_categories_reviews_cursor.getString(caller_categories_reviews_cursor.getColumnIndex("subjectmattername")));
                        rating.setTitle(caller_categories_reviews_cursor.getString(caller_categories_reviews_cursor.getColumnIndex("title")));
                        rating.setCategory_type(caller_categories_reviews_cursor.getInt(caller_categories_reviews_cursor.getColumnIndex("category_type")));
                        rating.setParent_category_uniqueID(caller_categories_reviews_cursor.getString(caller_categories_reviews_cursor.getColumnIndex("parent_category_id")));
                        rating.setGps_location(caller_categories_reviews_cursor.getString(caller_categories_reviews_cursor.getColumnIndex("gps_location")));
                        rating.setFive_stars(caller_categories_reviews_cursor.getInt(caller_categories_reviews_cursor.getColumnIndex("five_stars")));
                        rating.setFour_stars(caller_categories_reviews_cursor.getInt(caller_categories_reviews_cursor.getColumnIndex("four_stars")));
                        rating.setThree_stars(caller_categories_reviews_cursor.getInt(caller_categories_reviews_cursor.getColumnIndex("three_stars")));
                        rating.setTwo_stars(caller_categories_reviews_cursor.getInt(caller_categories_reviews_cursor.getColumnIndex("two_stars")));
                        rating.setOne_stars(caller_categories_reviews_cursor.getInt(caller_categories_reviews_cursor.getColumnIndex("one_stars")));
                        rating.setRatingsCount(caller_categories_reviews_cursor.getInt(caller_categories_reviews_cursor.getColumnIndex("total")));
                        rating.setStarRating(caller_categories_reviews_cursor.getFloat(caller_categories_reviews_cursor.getColumnIndex("average_stars")));
                        String theupdatedDate = caller_categories_reviews_cursor.getString(caller_categories_reviews_cursor.getColumnIndex("lastUpdateDate"));
                        // The caller's updated date was already set from this variable above.
                        // Reassigning it here changes only the rating's date.
                        updatedDate = CommonStuff.parseDateTime(theupdatedDate);
                        rating.setLastUpdateDate(updatedDate);

                        caller.setCallerRating(rating);
                    }

                    // Closed on every normal pass through the loop, so the next caller's query
                    // does not leave this cursor open.
                    caller_categories_reviews_cursor.close();
                    cList.add(caller);
                    cursor.moveToNext();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {

                try {
                    if (cursor != null) {
                        if (!cursor.isClosed())
                            cursor.close();
                    }
                } catch (Exception cex) {

                }

                closeDatabase();
            }
            return cList;
        }
    }

    /**
     * Returns callers whose updateSequenceNumber is above lastUSN, as the query compares it. For
     * example, "15" returns rows numbered 16 and up. Unlike queryCallerInfo, no rating summary is
     * loaded for these callers.
     */
    public List<Caller> queryLatestCallerInfo(String lastUSN) {
        Log.d("Spotlight Log: ", TAG + "> queryCallerInfo");

        List<Caller> cList = new ArrayList<Caller>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                // Opened inside the try, so a failure to open is logged and an empty list is
                // returned.
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM callerInfo where updateSequenceNumber >?", new String[]{lastUSN});

                if (cursor != null) {
                    cursor.moveToFirst();
                }

                while (cursor != null && !cursor.isAfterLast()) {


                    Caller caller = new Caller();
                    String uniqueiD = cursor.getString(cursor.getColumnIndex("uniqueID"));
                    caller.setUniqueID(uniqueiD);
                    caller.setTelephoneNumber(cursor.getString(cursor.getColumnIndex("telephoneNumber")));
                    caller.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                    caller.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                    caller.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                    caller.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                    caller.setVideo(cursor.getString(cursor.getColumnIndex("video")));
                    caller.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    caller.setNic(cursor.getString(cursor.getColumnIndex("nic")));
                    caller.setMapTooltip(cursor.getString(cursor.getColumnIndex("mapTooltip")));
                    caller.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                    caller.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                    caller.setnExtras(cursor.getString(cursor.getColumnIndex("nExtras")));
                    caller.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoURL")));
                    caller.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                    caller.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                    caller.setLocal(cursor.getString(cursor.getColumnIndex("local")));
                    caller.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    caller.setLinkedIn(cursor.getString(cursor.getColumnIndex("linkedInURL")));
                    caller.setFacebookpage(cursor.getString(cursor.getColumnIndex("facebookURL")));
                    caller.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                    caller.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                    caller.setAll_five_star(cursor.getInt(cursor.getColumnIndex("all_five_star")));
                    caller.setAll_four_star(cursor.getInt(cursor.getColumnIndex("all_four_star")));
                    caller.setAll_three_star(cursor.getInt(cursor.getColumnIndex("all_three_star")));
                    caller.setAll_two_star(cursor.getInt(cursor.getColumnIndex("all_two_star")));
                    caller.setAll_one_star(cursor.getInt(cursor.getColumnIndex("all_one_star")));

                    DateTime theDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("createdDate")));
                    DateTime updatedDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("updatedDate")));

                    caller.setCreatedDate(theDate);
                    caller.setUpdatedDate(updatedDate);
                    caller.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    caller.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    DateTime theLastSyncDate = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("lastSyncTime")));
                    caller.setLastsynchedtime(theLastSyncDate);
                    caller.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                    caller.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                    caller.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                    cList.add(caller);
                    cursor.moveToNext();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {

                try {
                    if (cursor != null) {
                        if (!cursor.isClosed())
                            cursor.close();
                    }
                } catch (Exception cex) {

                }

                closeDatabase();
            }
            return cList;
        }
    }

    /*
     * Reads and writes the callerInfo, users and aggreg_loc_reviews_categories_subject tables. Each
     * method opens the database and closes it in finally. Exceptions are logged to Crashlytics and
     * never rethrown, so callers get only a null result, a false result or nothing.
     */

    public void saveCaller(Caller caller) {

        // ZZ prints the zone offset with a colon, e.g. "+01:00" after the milliseconds. getUser
        // reads these strings back through CommonStuff.parseDateTime, so both sides must agree on
        // the format.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        boolean retval;

        ContentValues contentValues = new ContentValues();
        contentValues.put("uniqueID", caller.getUniqueID());
        contentValues.put("subjectmattername", caller.getSubjectmattername());
        contentValues.put("telephoneNumber", caller.getTelephoneNumber());
        contentValues.put("photopath", caller.getPhotopath());
        contentValues.put("ypID", caller.getYp_id());
        contentValues.put("website", caller.getWebsite());
        contentValues.put("video", caller.getVideo());
        contentValues.put("title", caller.getTitle());
        contentValues.put("nic", caller.getNic());
        contentValues.put("mapTooltip", caller.getMapTooltip());
        contentValues.put("longitude", caller.getLongitude());
        contentValues.put("latitude", caller.getLatitude());
        contentValues.put("nExtras", caller.getnExtras());
        contentValues.put("logoURL", caller.getLogoUrl());
        contentValues.put("address", caller.getAddress());
        contentValues.put("description", caller.getDescription());
        contentValues.put("local", caller.getLocal());

        contentValues.put("all_five_star", caller.getAll_five_star());
        contentValues.put("all_four_star", caller.getAll_four_star());
        contentValues.put("all_three_star", caller.getAll_three_star());
        contentValues.put("all_two_star", caller.getAll_two_star());
        contentValues.put("all_one_star", caller.getAll_one_star());

        contentValues.put("created_by_user_id", caller.getCreated_by_user_id());
        contentValues.put("updated_by_user_id", caller.getUpdated_by_user_id());

        DateTime createddate = caller.getCreatedDate();
        DateTime updateDate = caller.getUpdatedDate();
        DateTime lastsynchedtime = caller.getLastsynchedtime();

        // A null date leaves its column out. An insert then gets the column default, and an update
        // keeps the stored value instead of clearing it.
        if (createddate != null) {
            contentValues.put("createdDate", createddate.toString(dtf));
        }
        if (updateDate != null) {
            contentValues.put("updatedDate", updateDate.toString(dtf));
        }
        if (lastsynchedtime != null) {
            contentValues.put("lastSyncTime", lastsynchedtime.toString(dtf));
        }

        contentValues.put("updateSequenceNumber", Long.valueOf(caller.getUpdateSequenceNumber()));

        try {
            openDatabase();

            // The existence check matches on telephoneNumber, while the update below matches rows
            // by uniqueID.
            if (isCallerAlreadyInDB(caller)) {
                // update returns the number of rows changed, so zero rows still passes the > -1
                // test.
                if (sqLiteDatabase.update("callerInfo", contentValues, "uniqueID=?", new String[]{caller.getUniqueID()}) > -1) {
                    retval = true;
                } else {
                    retval = false;
                }
            } else {
                // insertOrThrow throws on a failed insert rather than returning -1. That case
                // lands in the outer catch, not in the retval check.
                if (sqLiteDatabase.insertOrThrow("callerInfo", null, contentValues) > -1) {
                    retval = true;
                } else {
                    retval = false;
                }
            }
            if (retval == false)
                Log.d("Spotlight Log: ", TAG + "failed to update");
            // Also store the caller's rating summary, if it has one
            SubjectMatterCategoryReviewSummary rating = caller.getCallerRating();
            if (rating != null) {

                float starRating = rating.getStarRating();
                long ratingsCount = rating.getRatingCount();

                long one_stars = rating.getOne_stars();
                long two_stars = rating.getTwo_stars();
                long three_stars = rating.getThree_stars();
                long four_stars = rating.getFour_stars();
                long five_stars = rating.getFive_stars();

                String title = rating.getTitle();
                String gps_location = rating.getGps_location();
                // The summary row is keyed by the caller's uniqueID in subject_matter_id.
                String lastUpdateDate = dtf.print(rating.getLastUpdateDate());

                ContentValues contentValues1 = new ContentValues();
                // This inner catch keeps a summary failure from reaching the outer handler. The
                // caller save is still logged as done.
                try {
                    contentValues1.put("subject_matter_id", caller.getUniqueID());
                    contentValues1.put("gps_location", gps_location);
                    contentValues1.put("subjectmattername", caller.getSubjectmattername());

                    contentValues1.put("five_stars", five_stars);
                    contentValues1.put("four_stars", four_stars);
                    contentValues1.put("three_stars", three_stars);
                    contentValues1.put("two_stars", two_stars);
                    contentValues1.put("one_stars", one_stars);
                    contentValues1.put("total", ratingsCount);
                    contentValues1.put("average_stars", starRating);
                    contentValues1.put("title", title);
                    contentValues1.put("lastUpdateDate", lastUpdateDate);

                    if (isIndivSummaryLocExist(caller.getUniqueID())) {
                        sqLiteDatabase.update("aggreg_loc_reviews_categories_subject", contentValues1, "subject_matter_id=?", new String[]{caller.getUniqueID()});
                    } else {
                        sqLiteDatabase.insertOrThrow("aggreg_loc_reviews_categories_subject", "_id", contentValues1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Crashlytics.logException(ex);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            closeDatabase();
        }

        Log.d("Spotlight Log: ", TAG + "> saveCaller");
    }


    /**
     * Returns true when a users row with the user's _id exists. Any exception gives false, so
     * saveUser then tries an insert.
     */
    private boolean isUserAlreadyInDB(User user) {
        boolean res = false;
        Cursor c = null;
        synchronized (lock) {
            try {
                openDatabase();
                c = sqLiteDatabase.rawQuery("SELECT * FROM users WHERE _id=?", new String[]{user.id});
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    res = true;
                } else {
                    res = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (c != null && !c.isClosed())
                        c.close();
                    c = null;
                } catch (Exception e) {
                }
                closeDatabase();
            }
        }
        return res;
    }

    /**
     * Returns true when any callerInfo row has the same telephoneNumber. uniqueID is not checked.
     * Any exception gives false, so saveCaller then tries an insert.
     */
    private boolean isCallerAlreadyInDB(Caller caller) {
        boolean res = false;
        Cursor c = null;
        synchronized (lock) {
            try {
                openDatabase();
                c = sqLiteDatabase.rawQuery("SELECT * FROM callerInfo WHERE telephoneNumber=?", new String[]{caller.getTelephoneNumber()});
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    res = true;
                } else {
                    res = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (c != null && !c.isClosed())
                        c.close();
                    c = null;
                } catch (Exception e) {
                }
                closeDatabase();
            }
        }
        return res;
    }


    /**
     * Returns the user whose _id equals userID. It returns null when no row matches or when the
     * query itself fails.
     */
    public User getUser(String userID) {
        Log.d("Spotlight Log: ", TAG + "> getUsers");

        String SELECT_SQL = "SELECT * FROM users WHERE _id =?";
        Cursor c = null;
        User person = null;
        synchronized (lock) {
            try {
                openDatabase();
                c = sqLiteDatabase.rawQuery(SELECT_SQL, new String[]{userID});
                if (c != null)
                    c.moveToFirst();
                // only the first matching row is read
                if (c != null && !c.isAfterLast()) {
                    // person is assigned before its fields are read. If a column lookup throws
                    // partway, the catch logs it and a partly filled User is returned.
                    person = new User();
                    person.id = c.getString(c.getColumnIndex("_id"));
                    person.name = c.getString(c.getColumnIndex("name"));
                    person.avatarURL = c.getString(c.getColumnIndex("avatarURL"));
                    person.email = c.getString(c.getColumnIndex("email"));
                    person.profileURL = c.getString(c.getColumnIndex("profileURL"));
                    person.setDistance_to_current_user(c.getInt(c.getColumnIndex("distance_to_current_user")));
                    person.setKnow_to_how_many_others(c.getInt(c.getColumnIndex("known_to_how_many_others")));
                    person.setKnows_how_many_users(c.getInt(c.getColumnIndex("knows_how_many_users")));
                    person.setPath_to_current_user(c.getString(c.getColumnIndex("path_to_current_user")));
                    person.setStatus(c.getInt(c.getColumnIndex("reg_status")));
                    person.setGcm_message_id(c.getString(c.getColumnIndex("gcm_message")));
                    person.setMobileNo(c.getString(c.getColumnIndex("mobileNo")));


                    DateTime createdDate = CommonStuff.parseDateTime(c.getString(c.getColumnIndex("createdDate")));
                    DateTime updateDate = CommonStuff.parseDateTime(c.getString(c.getColumnIndex("updatedDate")));

                    person.setCreatedDate(createdDate);
                    person.setUpdatedDate(updateDate);

                    person.setType(c.getInt(c.getColumnIndex("type")));
                    person.setGps_location(c.getString(c.getColumnIndex("gps_location")));
                    // The verified flag is stored in updated_by_user_id, as saveUser writes it. 1
                    // means verified, and any other value, including 0, means not verified.
                    Integer i = c.getInt(c.getColumnIndex("updated_by_user_id"));
                    person.setVerified(i == 1 ? true : false);
                    person.setUpdateSequenceNumber(c.getInt(c.getColumnIndex("updateSequenceNumber")));

                    c.moveToNext();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (c != null && !c.isClosed())
                        c.close();
                    c = null;
                } catch (Exception e) {
                }
                closeDatabase();
            }
        }
        return person;
    }

    /**
     * mobileNo is matched exactly as given. When several users share a number, whichever row
     * SQLite returns first is used.
     */
    public User getUserByNumber(String mobileNo) {
        Log.d("Spotlight Log: ", TAG + "> getUserByNumber");

        String SELECT_SQL = "SELECT * FROM users WHERE mobileNo =?";
        Cursor c = null;
        User person = null;
        synchronized (lock) {
            try {
                openDatabase();
                c = sqLiteDatabase.rawQuery(SELECT_SQL, new String[]{mobileNo});
                if (c != null)
                    c.moveToFirst();
                // only the first matching row is read
                if (c != null && !c.isAfterLast()) {
                    person = new User();
                    person.id = c.getString(c.getColumnIndex("_id"));
                    person.name = c.getString(c.getColumnIndex("name"));
                    person.avatarURL = c.getString(c.getColumnIndex("avatarURL"));
                    person.email = c.getString(c.getColumnIndex("email"));
                    person.profileURL = c.getString(c.getColumnIndex("profileURL"));
                    person.setDistance_to_current_user(c.getInt(c.getColumnIndex("distance_to_current_user")));
                    person.setKnow_to_how_many_others(c.getInt(c.getColumnIndex("known_to_how_many_others")));
                    person.setKnows_how_many_users(c.getInt(c.getColumnIndex("knows_how_many_users")));
                    person.setPath_to_current_user(c.getString(c.getColumnIndex("path_to_current_user")));
                    person.setStatus(c.getInt(c.getColumnIndex("reg_status")));
                    person.setGcm_message_id(c.getString(c.getColumnIndex("gcm_message")));
                    person.setMobileNo(c.getString(c.getColumnIndex("mobileNo")));


                    DateTime createdDate = CommonStuff.parseDateTime(c.getString(c.getColumnIndex("createdDate")));
                    DateTime updateDate = CommonStuff.parseDateTime(c.getString(c.getColumnIndex("updatedDate")));

                    person.setCreatedDate(createdDate);
                    person.setUpdatedDate(updateDate);

                    person.setType(c.getInt(c.getColumnIndex("type")));
                    person.setGps_location(c.getString(c.getColumnIndex("gps_location")));
                    Integer i = c.getInt(c.getColumnIndex("updated_by_user_id"));
                    person.setVerified(i == 1 ? true : false);
                    person.setUpdateSequenceNumber(c.getInt(c.getColumnIndex("updateSequenceNumber")));

                    c.moveToNext();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (c != null && !c.isClosed())
                        c.close();
                    c = null;
                } catch (Exception e) {
                }
                closeDatabase();
            }
        }
        return person;
    }

    /**
     * Inserts the user, or updates the row with the same _id. Failures are only logged, and the
     * method gives the caller no result.
     */
    public void saveUser(User user) {

        boolean retval = false;

        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", user.id);
        contentValues.put("avatarURL", user.avatarURL);
        contentValues.put("name", user.name);
        contentValues.put("email", user.email);
        contentValues.put("profileURL", user.profileURL);
        contentValues.put("type", user.getType());
        contentValues.put("distance_to_current_user", user.getDistance_to_current_user());
        contentValues.put("known_to_how_many_others", user.getKnow_to_how_many_others());
        contentValues.put("path_to_current_user", user.getPath_to_current_user());
        contentValues.put("knows_how_many_users", user.getKnows_how_many_users());
        contentValues.put("gcm_message", user.getGcm_message_id());
        contentValues.put("reg_status", user.getStatus());
        contentValues.put("mobileNo", user.getMobileNo());
        // dwtrrr is always written as 0, on insert and on update alike.
        contentValues.put("dwtrrr", 0);
        contentValues.put("gps_location", user.getGps_location());

        if (user.getCreatedDate() != null)
            contentValues.put("createdDate", user.getCreatedDate().toString(dtf));
        if (user.getUpdatedDate() != null)
            contentValues.put("updatedDate", user.getUpdatedDate().toString(dtf));

        // updated_by_user_id holds the verified flag as 1 or 0, which getUser and getUserByNumber
        // read back with i == 1.
        contentValues.put("updated_by_user_id", user.isVerified() ? 1 : 0);
        contentValues.put("updateSequenceNumber", Long.valueOf(user.getUpdateSequenceNumber()));

        try {
            openDatabase();
            // Existence here is decided by _id, the same key the update uses, unlike saveCaller.
            if (isUserAlreadyInDB(user)) {
                if (sqLiteDatabase.update("users", contentValues, "_id=?", new String[]{user.id}) > -1) {
                    retval = true;
                }
            } else {
                if (sqLiteDatabase.insertOrThrow("users", null, contentValues) > -1) {
                    retval = true;
                }
            }
            if (retval == false)
                Log.d("Spotlight Log: ", TAG + "failed to update");
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            closeDatabase();
        }
        Log.d("Spotlight Log: ", TAG + "> saveUser");
    }

    /*
     * Data-access helper for the local users, comments, likes and subject-matter tables. Each read
     * opens the database, runs one query, maps rows to model objects and closes the database in a
     * finally block. Failures are logged to Crashlytics and never rethrown, so callers always get a
     * result, possibly empty, partial or null.
     */

    public ArrayList<User> getUsers() {
        Log.d("Spotlight Log: ", TAG + "> getUsers");
        ArrayList<User> User_list = new ArrayList<>();
        // The whole open, query, map and close sequence holds lock, so another call on this object
        // cannot close the database while this one still reads its cursor.
        synchronized (lock) {
            Cursor cursor = null;
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM users", null);
                if (cursor != null) {
                    // On an empty result moveToFirst returns false and isAfterLast is already
                    // true, so the loop below never runs and an empty list is returned.
                    cursor.moveToFirst();
                }
                if (cursor != null) {
                    while (!cursor.isAfterLast()) {
                        User curr = new User();
                        // getColumnIndex gives -1 for a column the table lacks, and reading index
                        // -1 throws. The catch below then ends the loop, so the rows mapped before
                        // that point are still returned.
                        curr.id = cursor.getString(cursor.getColumnIndex("_id"));
                        curr.name = cursor.getString(cursor.getColumnIndex("name"));
                        curr.avatarURL = cursor.getString(cursor.getColumnIndex("avatarURL"));
                        curr.email = cursor.getString(cursor.getColumnIndex("email"));
                        curr.profileURL = cursor.getString(cursor.getColumnIndex("profileURL"));
                        curr.setDistance_to_current_user(cursor.getInt(cursor.getColumnIndex("distance_to_current_user")));
                        curr.setKnow_to_how_many_others(cursor.getInt(cursor.getColumnIndex("known_to_how_many_others")));
                        curr.setKnows_how_many_users(cursor.getInt(cursor.getColumnIndex("knows_how_many_users")));
                        curr.setPath_to_current_user(cursor.getString(cursor.getColumnIndex("path_to_current_user")));
                        curr.setStatus(cursor.getInt(cursor.getColumnIndex("reg_status")));
                        curr.setGcm_message_id(cursor.getString(cursor.getColumnIndex("gcm_message")));
                        curr.setMobileNo(cursor.getString(cursor.getColumnIndex("mobileNo")));
                        String screatedDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        // CommonStuff.parseDateTime gets the raw column text, which may be null
                        // for a row that never stored a date.
                        DateTime createddate = CommonStuff.parseDateTime(screatedDate);
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);

                        curr.setCreatedDate(createddate);
                        curr.setUpdatedDate(updateDate);
                        curr.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        curr.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        int verificationResult =  cursor.getInt(cursor.getColumnIndex("updated_by_user_id"));
                        // Only a stored value of exactly 1 marks the user verified. Any other
                        // value, including 0 or a NULL read back as 0, gives false.
                        boolean isVerified = verificationResult == 1 ? true : false;
                        curr.setVerified(isVerified);
                        curr.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        User_list.add(curr);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception exception) {
                // Any failure is swallowed here, so the method never throws. The caller sees
                // whatever was added to User_list before the failure.
                exception.printStackTrace();
                Crashlytics.logException(exception);
            }
            finally {
                // Closing the cursor has its own try so that a failing close still lets
                // closeDatabase run below.
                try {
                    if ((cursor != null) && (!cursor.isClosed())) {
                        cursor.close();
                    }
                } catch (Exception e) {
                }
                closeDatabase();
            }
        }

        return User_list;
    }

    /**
     * Returns only users whose updateSequenceNumber is strictly greater than usn. For usn "5",
     * rows numbered 6 and 7 are returned and row 5 is not. A null usn makes the argument binding
     * throw, which is caught, and an empty list is returned.
     */
    public List<User> getUsers(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getUsers USN");
        ArrayList<User> User_list = new ArrayList<>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                openDatabase();
                // usn is bound as a query argument rather than joined into the SQL text.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM users where updateSequenceNumber >?", new String[]{usn});
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                if (cursor != null) {
                    while (!cursor.isAfterLast()) {
                        User curr = new User();
                        curr.id = cursor.getString(cursor.getColumnIndex("_id"));
                        curr.name = cursor.getString(cursor.getColumnIndex("name"));
                        curr.avatarURL = cursor.getString(cursor.getColumnIndex("avatarURL"));
                        curr.email = cursor.getString(cursor.getColumnIndex("email"));
                        curr.profileURL = cursor.getString(cursor.getColumnIndex("profileURL"));
                        curr.setDistance_to_current_user(cursor.getInt(cursor.getColumnIndex("distance_to_current_user")));
                        curr.setKnow_to_how_many_others(cursor.getInt(cursor.getColumnIndex("known_to_how_many_others")));
                        curr.setKnows_how_many_users(cursor.getInt(cursor.getColumnIndex("knows_how_many_users")));
                        curr.setPath_to_current_user(cursor.getString(cursor.getColumnIndex("path_to_current_user")));
                        curr.setStatus(cursor.getInt(cursor.getColumnIndex("reg_status")));
                        curr.setGcm_message_id(cursor.getString(cursor.getColumnIndex("gcm_message")));
                        curr.setMobileNo(cursor.getString(cursor.getColumnIndex("mobileNo")));
                        String screatedDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        DateTime createddate = CommonStuff.parseDateTime(screatedDate);
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);

                        curr.setCreatedDate(createddate);
                        curr.setUpdatedDate(updateDate);
                        curr.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        curr.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        int verificationResult =  cursor.getInt(cursor.getColumnIndex("updated_by_user_id"));
                        boolean isVerified = verificationResult == 1 ? true : false;
                        curr.setVerified(isVerified);
                        curr.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        User_list.add(curr);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                Crashlytics.logException(exception);
            }
            finally {
                try {
                    if ((cursor != null) && (!cursor.isClosed())) {
                        cursor.close();
                    }
                } catch (Exception e) {
                }
                closeDatabase();
            }
        }

        return User_list;
    }

    /**
     * Same rule as getUsers(String): only comments with updateSequenceNumber greater than usn, and
     * an empty list on no match or on failure.
     */
    public List<Comment> getComments(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getComments");
        Comment curr = null;
        List<Comment> comments = new ArrayList<>();
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();

                // If rawQuery throws, cursor stays null and the finally block skips the close.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM comments WHERE updateSequenceNumber >?", new String[]{usn});
                // moveToFirst is false for an empty result, so the do-while only starts when at
                // least one row exists.
                if (cursor.moveToFirst()) {
                    do {
                        curr = new Comment();
                        curr.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        curr.setCommentText(cursor.getString(cursor.getColumnIndex("CommentText")));
                        curr.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                        String lastsynchedtime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        curr.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));
                        curr.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        curr.setGps_full_address(cursor.getString(cursor.getColumnIndex("gps_full_address")));
                        curr.setGps_lat_long(cursor.getString(cursor.getColumnIndex("gps_lat_long")));
                        String screatedDate = cursor.getString(cursor.getColumnIndex("commentDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        curr.setCreatedDate(CommonStuff.parseDateTime(screatedDate));
                        curr.setUpdatedDate(CommonStuff.parseDateTime(supdateDate));
                        curr.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        curr.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        curr.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        comments.add(curr);

                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Comment Data is empty!");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                Crashlytics.logException(exception);
            } finally {
                try {
                    if ((cursor != null) && (!cursor.isClosed())) {
                        cursor.close();
                    }
                } catch (Exception e) {
                }
                closeDatabase();
            }

        }
        return comments;
    }

    /**
     * Same strict greater-than filter on updateSequenceNumber as getComments, over the likes
     * table.
     */
    public List<Like> getLikes(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getLikes");
        Like curr = null;
        List<Like> Likes = new ArrayList<>();
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();

                cursor = sqLiteDatabase.rawQuery("SELECT * FROM likes WHERE updateSequenceNumber >?", new String[]{usn});
                if (cursor.moveToFirst()) {
                    do {
                        curr = new Like();
                        curr.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        curr.setReview_uniqueid(cursor.getString(cursor.getColumnIndex("review_id")));
                        String lastsynchedtime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                        curr.setLastsynchedtime(CommonStuff.parseDateTime(lastsynchedtime));
                        curr.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        String screatedDate = cursor.getString(cursor.getColumnIndex("commentDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        curr.setCreatedDate(CommonStuff.parseDateTime(screatedDate));
                        curr.setUpdatedDate(CommonStuff.parseDateTime(supdateDate));
                        curr.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        curr.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        curr.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        Likes.add(curr);

                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Like Data is empty!");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                Crashlytics.logException(exception);
            } finally {
                try {
                    if ((cursor != null) && (!cursor.isClosed())) {
                        cursor.close();
                    }
                } catch (Exception e) {
                }
                closeDatabase();
            }

        }
        return Likes;
    }

    /**
     * Returns null when no subject matter has this telephone number, or when the query fails
     * before any row is mapped.
     */
    public SubjectMatter getSubjectByNumber(String phoneNumber) {
        Log.d("Spotlight Log: ", TAG + "> getSubjectByNumber");
        SubjectMatter subjectMatter = null;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // The join yields one row per matching number row, so a subject listed twice under
                // the same number comes back twice.
                String sql = "SELECT sm.* FROM subject_matters sm  INNER JOIN subject_matter_numbers sn ON sm.uniqueID=sn.subject_matter_id WHERE sn.telephonenumber=?";
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{phoneNumber});
                // Each pass replaces subjectMatter, so when several rows match, the object built
                // from the last row is returned.
                if (cursor.moveToFirst()) {
                    do {
                        subjectMatter = new SubjectMatter();
                        subjectMatter.setSubjectmattername(cursor.getString(cursor.getColumnIndex("subjectmattername")));
                        subjectMatter.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        subjectMatter.setPhotopath(cursor.getString(cursor.getColumnIndex("photopath")));
                        // These helpers run while this method still holds lock and the outer
                        // cursor is open. A Java monitor is reentrant, so a helper that locks the
                        // same object on this thread does not block.
                        subjectMatter.setPhoneNumberList(getSubjectMatterNumbersByID(subjectMatter.getUniqueID()));
                        subjectMatter.setCategories(getSubjectMatterCategories(subjectMatter.getUniqueID()));
                        subjectMatter.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                        subjectMatter.setWebsite(cursor.getString(cursor.getColumnIndex("website")));
                        subjectMatter.setVideo(cursor.getString(cursor.getColumnIndex("video")));
                        subjectMatter.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        subjectMatter.setNic(cursor.getString(cursor.getColumnIndex("nic")));
                        subjectMatter.setMapTooltip(cursor.getString(cursor.getColumnIndex("mapTooltip")));
                        subjectMatter.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                        subjectMatter.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                        subjectMatter.setnExtras(cursor.getString(cursor.getColumnIndex("nExtras")));
                        subjectMatter.setLogoUrl(cursor.getString(cursor.getColumnIndex("logoURL")));
                        subjectMatter.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                        subjectMatter.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                        subjectMatter.setLocal(cursor.getString(cursor.getColumnIndex("local")));
                        subjectMatter.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                        subjectMatter.setLinkedIn(cursor.getString(cursor.getColumnIndex("linkedInURL")));
                        subjectMatter.setFacebookpage(cursor.getString(cursor.getColumnIndex("facebookURL")));
                        subjectMatter.setInstagram(cursor.getString(cursor.getColumnIndex("instagram")));
                        subjectMatter.setTwitter(cursor.getString(cursor.getColumnIndex("twitter")));
                        subjectMatter.setAll_five_star(cursor.getInt(cursor.getColumnIndex("all_five_star")));
                        subjectMatter.setAll_four_star(cursor.getInt(cursor.getColumnIndex("all_four_star")));
                        subjectMatter.setAll_three_star(cursor.getInt(cursor.getColumnIndex("all_three_star")));
                        subjectMatter.setAll_two_star(cursor.getInt(cursor.getColumnIndex("all_two_star")));
                        subjectMatter.setAll_one_star(cursor.getInt(cursor.getColumnIndex("all_one_star")));
                        String screateddate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String supdateDate = cursor.getString(cursor.getColumnIndex("updated_by_user_id"));
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        subjectMatter.setUpdatedDate(updateDate);
                        subjectMatter.setCreatedDate(createddate);
                        subjectMatter.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        subjectMatter.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        subjectMatter.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));
                        subjectMatter.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
                        // The pending column is read into the sync state as a plain int.
                        subjectMatter.setSync_state(cursor.getInt(cursor.getColumnIndex("pending")));
                        DateTime lastSyncTime = CommonStuff.parseDateTime(cursor.getString(cursor.getColumnIndex("lastSyncTime")));
                        subjectMatter.setLastsynchedtime(lastSyncTime);
                        // The phone number list and categories set earlier in this loop are
                        // fetched again and replace the values already set.
                        List<PhoneNumber> phoneNumbers = getSubjectMatterNumbersByID(subjectMatter.getUniqueID());
                        subjectMatter.setPhoneNumberList(phoneNumbers);
                        subjectMatter.setCategories(getSubjectMatterCategories(subjectMatter.getUniqueID()));
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                Crashlytics.logException(exception);
            } finally {
                try {
                    if ((cursor != null) && (!cursor.isClosed())) {
                        cursor.close();
                    }
                } catch (Exception e) {
                }
                closeDatabase();
            }
        }
        return subjectMatter;
    }

    /**
     * Returns true when at least one like row matches both this review and this user's id, and
     * false otherwise. If cu is null, reading cu.id throws inside the try, and the result is
     * false.
     */
    public Boolean getLikeForReview(User cu, String review_ID) {
        Log.d("Spotlight Log: ", TAG + "> getLikeForReview");
        Boolean like = false;
        Cursor cursor = null;

        try {
            openDatabase();

            cursor = sqLiteDatabase.rawQuery("SELECT * FROM likes WHERE review_id=? AND created_by_user_id=?", new String[]{review_ID, cu.id});
            cursor.moveToFirst();
            // After moveToFirst, isAfterLast is true only when the query matched no rows.
            like = cursor.isAfterLast() ? false : true;

        } catch (Exception exception) {
            exception.printStackTrace();
            Crashlytics.logException(exception);
            // A failed lookup is reported as "not liked" rather than passed on to the caller.
            like = false;
        } finally {
            try {
                if ((cursor != null) && (!cursor.isClosed())) {
                    cursor.close();
                }
            } catch (Exception e) {
            }
            closeDatabase();
        }

        return like;
    }

    /*
     * Every public read or write opens the database, works, and closes it again, all under one lock.
     */

	public List<CategoryReview> getReviewCategoriesForSubjectMatter(String SubjectMatterUniqueID)
	{
		Log.d("Spotlight Log: ", TAG + "> getReviewCategoriesForSubjectMatter");
		List<CategoryReview> ret = new ArrayList<CategoryReview>();

		Cursor cursor = null;
		// Errors are logged and swallowed, so the caller gets an empty list on failure, or the
		// rows read before it if it fails mid-loop.
		synchronized (lock) {
			try {

				openDatabase();

				// GROUP BY with no aggregates keeps one row per distinct location and category
				// pair.
				String theScript =
						"SELECT r.gps_location, rc.category_id"
								+ " FROM reviews r "
								+ " INNER JOIN reviews_categories rc "
								+ " ON r.uniqueID=rc.review_id"
								+ " WHERE r.subject_matter_id=?"
								+ " GROUP BY r.gps_location, rc.category_id";

				cursor = sqLiteDatabase.rawQuery(theScript, new String[]{SubjectMatterUniqueID});

				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						CategoryReview item = new CategoryReview();

						item.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
						item.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));

						// adding to list
						ret.add(item);
					} while (cursor.moveToNext());
				}
				else {
					Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if ((cursor != null) && (! cursor.isClosed())) cursor.close();
				} catch (Exception ignore) {}
				// Runs in finally so the database is closed even when the query throws; the cursor
				// is closed first because it reads from that database.
				closeDatabase();
			}
			return ret;
		}
	}



	/**
	 * Filters on the category_id held in reviews, while the returned category comes from
	 * reviews_categories.
	 */
	public List<SubjectMatterCategoryReviewSummary> getReviewCategoriesForCategory(String uniqueID)
	{
		Log.d("Spotlight Log: ", TAG + "> getReviewCategoriesForSubjectMatter");
		List<SubjectMatterCategoryReviewSummary> ret = new ArrayList<SubjectMatterCategoryReviewSummary>();

		Cursor cursor = null;
		synchronized (lock) {
			try {

				openDatabase();

				// One row per distinct location, category and subject matter combination.
				String theScript =
						"SELECT r.gps_location, r.subject_matter_id, rc.category_id"
								+ " FROM reviews r "
								+ " INNER JOIN reviews_categories rc "
								+ " ON r.uniqueID=rc.review_id"
								+ " WHERE r.category_id=?"
								+ " GROUP BY r.gps_location, rc.category_id, r.subject_matter_id";

				cursor = sqLiteDatabase.rawQuery(theScript, new String[]{uniqueID});

				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						SubjectMatterCategoryReviewSummary item = new SubjectMatterCategoryReviewSummary();
						item.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
						item.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
						item.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));

						// adding to list
						ret.add(item);
					} while (cursor.moveToNext());
				}
				else {
					Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if ((cursor != null) && (! cursor.isClosed())) cursor.close();
				} catch (Exception ignore) {}
				closeDatabase();
			}
			return ret;
		}
	}

	/**
	 * Same as the filtered query, but over every review.
	 */
	public List<SubjectMatterCategoryReviewSummary> getReviewCategoriesForAll()
	{
		Log.d("Spotlight Log: ", TAG + "> getReviewCategoriesForAll");
		List<SubjectMatterCategoryReviewSummary> ret = new ArrayList<SubjectMatterCategoryReviewSummary>();

		Cursor cursor = null;
		synchronized (lock) {
			try {

				openDatabase();

				String theScript =
						"SELECT r.gps_location, r.subject_matter_id, rc.category_id"
								+ " FROM reviews r "
								+ " INNER JOIN reviews_categories rc "
								+ " ON r.uniqueID=rc.review_id"
								+ " GROUP BY r.gps_location, rc.category_id, r.subject_matter_id";

				cursor = sqLiteDatabase.rawQuery(theScript, null);

				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						SubjectMatterCategoryReviewSummary item = new SubjectMatterCategoryReviewSummary();
						item.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
						item.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
						item.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));

						// adding to list
						ret.add(item);
					} while (cursor.moveToNext());
				}
				else {
					Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if ((cursor != null) && (! cursor.isClosed())) cursor.close();
				} catch (Exception ignore) {}
				closeDatabase();
			}
			return ret;
		}
	}


	/**
	 * Leaves location out, so reviews of the same subject and category collapse into one row
	 * whatever their location; gps_location stays unset on each item.
	 */
	public List<SubjectMatterCategoryReviewSummary> getReviewCategoriesForWithOutLoc()
	{
		Log.d("Spotlight Log: ", TAG + "> getReviewCategoriesForAll");
		List<SubjectMatterCategoryReviewSummary> ret = new ArrayList<SubjectMatterCategoryReviewSummary>();
		Cursor cursor = null;
		synchronized (lock) {
			try {

				openDatabase();

				String theScript =
						"SELECT r.subject_matter_id, rc.category_id"
								+ " FROM reviews r "
								+ " INNER JOIN reviews_categories rc "
								+ " ON r.uniqueID=rc.review_id"
								+ " GROUP BY rc.category_id, r.subject_matter_id";

				cursor = sqLiteDatabase.rawQuery(theScript, null);

				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						SubjectMatterCategoryReviewSummary item = new SubjectMatterCategoryReviewSummary();
						item.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
						item.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));

						// adding to list
						ret.add(item);
					} while (cursor.moveToNext());
				}
				else {
					Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if ((cursor != null) && (! cursor.isClosed())) cursor.close();
				} catch (Exception ignore) {}
				closeDatabase();
			}
			return ret;
		}
	}


	/**
	 * Rebuilds the stored rating summary for one subject matter from its raw reviews. With no
	 * reviews the grouped subquery returns no row, so nothing is written and the old summary
	 * stays.
	 */
	public void computeAggregatedForSubjectMatter( SubjectMatter subjectmatter)
	{
		// The average weights each count by its star value and divides by the total; 1.0 forces
		// real division, so 2 one-star and 1 five-star reviews give (2 + 5) / 3 = 2.33 rather than
		// 2. Stars outside 1 to 5 add to no bucket.
		String theScript =       "select *, (1.0 *(one_stars + (two_stars * 2) + (three_stars * 3) + (four_stars * 4) + (five_stars * 5)))/(one_stars + two_stars + three_stars + four_stars + five_stars) starRating,(one_stars + two_stars + three_stars + four_stars + five_stars) ratingsCount ";
		theScript = theScript + " from ( ";
		theScript = theScript + "    SELECT ";
		theScript = theScript + "        sum((CASE stars WHEN 1 THEN 1 ELSE 0 END)) AS one_stars,";
		theScript = theScript + "        sum((CASE stars WHEN 2 THEN 1 ELSE 0 END)) AS two_stars,";
		theScript = theScript + "        sum((CASE stars WHEN 3 THEN 1 ELSE 0 END)) AS three_stars,";
		theScript = theScript + "        sum((CASE stars WHEN 4 THEN 1 ELSE 0 END)) AS four_stars,";
		theScript = theScript + "        sum((CASE stars WHEN 5 THEN 1 ELSE 0 END)) AS five_stars,";
		theScript = theScript + "        GROUP_CONCAT(distinct(c.title)) AS title,";
		theScript = theScript + "        GROUP_CONCAT(distinct(r.created_by_user_id)) AS created_by_user_ids,";
		theScript = theScript + "        Max(r.creationDate) AS lastUpdateDate,";
		// Null locations become an empty entry, so they still appear in the comma-separated list
		// instead of being dropped by GROUP_CONCAT.
		theScript = theScript + "        GROUP_CONCAT(distinct(ifnull(r.gps_location,''))) AS gps_location";
		// The joins run before the sums, so a review linked to several categories is counted once
		// per link. A review with no category still counts once, with a null title.
		theScript = theScript + "   FROM reviews r left join reviews_categories rc on r.uniqueid =rc.review_id";
		theScript = theScript + "    left join Categories c on c.uniqueid =rc.category_id";
		theScript = theScript + "    where r.subject_matter_id=?";
		theScript = theScript + "    GROUP BY r.subject_matter_id ";
		theScript = theScript + " ) a";


		Cursor cursor = null;
		synchronized (lock) {
			try {

				openDatabase();

				cursor = sqLiteDatabase.rawQuery(theScript, new String[]{subjectmatter.getUniqueID()});

				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						float starRating = cursor.getFloat(cursor.getColumnIndex("starRating"));
						long ratingsCount = cursor.getLong(cursor.getColumnIndex("ratingsCount"));
						long one_stars = cursor.getLong(cursor.getColumnIndex("one_stars"));
						long two_stars = cursor.getLong(cursor.getColumnIndex("two_stars"));
						long three_stars = cursor.getLong(cursor.getColumnIndex("three_stars"));
						long four_stars = cursor.getLong(cursor.getColumnIndex("four_stars"));
						long five_stars = cursor.getLong(cursor.getColumnIndex("five_stars"));
						String title = cursor.getString(cursor.getColumnIndex("title"));
						// The script returns no category type or parent (a subject matter's categories are joined in title).
						String categorytype = null;
						String categoryparnet = null;
						String gps_location = cursor.getString(cursor.getColumnIndex("gps_location"));
						String lastUpdateDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"));

						ContentValues cv = new ContentValues();
						cv.put("subject_matter_id", subjectmatter.getUniqueID());
						cv.put("gps_location", gps_location);
						cv.put("subjectmattername", subjectmatter.getSubjectmattername());
						cv.put("five_stars", five_stars);
						cv.put("four_stars", four_stars);
						cv.put("three_stars", three_stars);
						cv.put("two_stars", two_stars);
						cv.put("one_stars", one_stars);
						cv.put("total", ratingsCount);
						cv.put("average_stars", starRating);
						cv.put("title", title);
						cv.put("category_type", categorytype);
						cv.put("parent_category_id", categoryparnet);
						cv.put("lastUpdateDate", lastUpdateDate);

						// Update rewrites every row carrying this subject_matter_id; otherwise a
						// new row is inserted. Either way the stored summary is replaced, not
						// added to.
						if (isIndivSummaryLocExist(subjectmatter.getUniqueID())) {
							String where = "subject_matter_id=?";
							String whereArgs[] = {subjectmatter.getUniqueID()};

							// do the real update and remember the affected rows
							int affectedRows = sqLiteDatabase.update("aggreg_loc_reviews_categories_subject", cv, where, whereArgs);

							if (affectedRows > -1) {


							}
						} else {
							// do the actual insert
							long retid = sqLiteDatabase.insertOrThrow("aggreg_loc_reviews_categories_subject", "_id", cv);

							if (retid > 1) {

							}
						}
					} while (cursor.moveToNext());
				}
				else {
					Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if ((cursor != null) && (! cursor.isClosed())) cursor.close();
				} catch (Exception ignore) {}
				closeDatabase();
			}
		}

	}



	/**
	 * Stores the rating summary carried by the caller. A null rating writes nothing. category_type
	 * and parent_category_id are not set here, so an update leaves their previous values.
	 */
	public void saveFromCaller(Caller subjectmatter)
	{
		synchronized (lock) {
			try {

				openDatabase();

				// ZZ prints the zone offset with a colon, such as +01:00, after milliseconds.
				DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
				SubjectMatterCategoryReviewSummary rating = subjectmatter.getCallerRating();
				if (rating != null) {
					float starRating = rating.getStarRating();
					long ratingsCount = rating.getRatingCount();
					long one_stars = rating.getOne_stars();
					long two_stars = rating.getTwo_stars();
					long three_stars = rating.getThree_stars();
					long four_stars = rating.getFour_stars();
					long five_stars = rating.getFive_stars();
					String title = rating.getTitle();
					String gps_location = rating.getGps_location();
					String lastUpdateDate = dtf.print(rating.getLastUpdateDate());

					ContentValues cv = new ContentValues();
					cv.put("subject_matter_id", subjectmatter.getUniqueID());
					cv.put("gps_location", gps_location);
					cv.put("subjectmattername", subjectmatter.getSubjectmattername());
					cv.put("five_stars", five_stars);
					cv.put("four_stars", four_stars);
					cv.put("three_stars", three_stars);
					cv.put("two_stars", two_stars);
					cv.put("one_stars", one_stars);
					cv.put("total", ratingsCount);
					cv.put("average_stars", starRating);
					cv.put("title", title);
					cv.put("lastUpdateDate", lastUpdateDate);

					if (isIndivSummaryLocExist(subjectmatter.getUniqueID())) {
						String where = "subject_matter_id=?";
						String whereArgs[] = {subjectmatter.getUniqueID()};

						// do the real update
						sqLiteDatabase.update("aggreg_loc_reviews_categories_subject", cv, where, whereArgs);
					} else {
						// do the actual insert
						sqLiteDatabase.insertOrThrow("aggreg_loc_reviews_categories_subject", "_id", cv);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				closeDatabase();
			}
		}

	}

	/**
	 * Returns true when at least one contact row has this raw ID. Any error also yields false.
	 */
	private boolean isContactAlreadyInDB(UserContact contact) {
		Cursor cursor = null;
		boolean res = false;
		synchronized (lock) {
			try {

				openDatabase();

				String theScript = "SELECT * FROM contacts WHERE contactRawID=?";
				cursor = sqLiteDatabase.rawQuery(theScript,
						new String[]{contact.getContactRawID()});

				// On an empty result moveToFirst leaves the cursor after the last row, so
				// isAfterLast means not found.
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					res = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if ((cursor != null) && (!cursor.isClosed()))
						cursor.close();
				} catch (Exception ignore) {
				}

				closeDatabase();
			}
			return res;
		}
	}
	/**
	 * Returns null when no contact matches or the query fails; when several rows share the raw ID
	 * only the first is read.
	 */
	public UserContact getContact(String contactRawID) {
		try {

			Log.d("Spotlight Log: ", TAG + "> getContact");
			UserContact ret = null;

			Cursor cursor = null;
			synchronized (lock) {
				try {

					openDatabase();

					String theScript = "SELECT * FROM contacts WHERE contactRawID =?";
					cursor = sqLiteDatabase.rawQuery(theScript, new String[]{contactRawID});

					if (cursor != null) cursor.moveToFirst();

					if (cursor != null && !cursor.isAfterLast()) {
						ret = new UserContact();
						ret.setContactname(cursor.getString(cursor.getColumnIndex("names")));
						ret.setContactRawID(cursor.getString(cursor.getColumnIndex("contactRawID")));
						ret.setPhonenumber(cursor.getString(cursor.getColumnIndex("number")));
						ret.setPhonetype(cursor.getString(cursor.getColumnIndex("type")));
						ret.setSubject_matter_user_id(cursor.getString(cursor.getColumnIndex("subject_matter_user_id")));
						ret.setOther_user_id(cursor.getString(cursor.getColumnIndex("other_user_id")));
						ret.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
						String datetime = cursor.getString(cursor.getColumnIndex("modificationDate"));
						// The stored modification date is kept as text and parsed back here.
						ret.setDateModified(CommonStuff.parseDateTime(datetime));
						cursor.moveToNext();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Crashlytics.logException(ex);
				} finally {
					try {
						if ((cursor != null) && (!cursor.isClosed()))
							cursor.close();
					} catch (Exception ignore) {
					}

					closeDatabase();
				}
				return ret;
			}
		} catch (Throwable thrown) {
			// rethrow anything left unchecked
			throw rethrow$(thrown);
		}
	}

    /*
     * Saves and reads contacts, call/SMS logs and review requests in the local SQLite database.
     */

    /**
     * Inserts the contact, or updates the row with the same contactRawID if one exists. Failures
     * are logged and reported, never thrown, so the caller cannot tell whether the save happened.
     */
    public void saveContact(UserContact uc){
        boolean res = false;

        // Prints local time with milliseconds and a colon-separated UTC offset, so the time part
        // reads like 14:05:09.123+02:00. Readers pass this string to CommonStuff.parseDateTime.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        ContentValues contactValues = new ContentValues();
        contactValues.put("contactRawID", uc.getContactRawID());
        contactValues.put("names", uc.getContactname());
        contactValues.put("number", uc.getPhonenumber());
        contactValues.put("type", uc.getPhonetype());
        contactValues.put("other_user_id", uc.getOther_user_id());
        contactValues.put("subject_matter_user_id", uc.getSubject_matter_user_id());
        contactValues.put("usn", uc.getUpdateSequenceNumber());
        // The stored date is always the moment of saving, on update as well as insert. Any date
        // held by the contact object is not written.
        contactValues.put("modificationDate", dtf.print(DateTime.now()));


        try {
            //open database
            openDatabase();
            //insert or update
            if(isContactAlreadyInDB(uc)){
                // Matches on contactRawID alone, so every row with that id is overwritten.
                long update = sqLiteDatabase.update("contacts", contactValues, "contactRawID=?", new String[]{uc.getContactRawID()});
                res = update > -1;
            }
            else{
                // insertOrThrow throws on failure instead of returning -1, so a failed insert
                // lands in the catch below.
                long insert = sqLiteDatabase.insertOrThrow("contacts", null, contactValues);
                res = insert > -1;
            }
            if(!res)
                Log.d("Spotlight Log: ", TAG + "failed to update");

        }catch (Exception ex){
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }finally {
            //close database
            closeDatabase();
        }

        Log.d("Spotlight Log: ", TAG + "> saveContact");
    }



    /**
     * Returns every stored contact. On a read error the list holds the rows read before the
     * failure, and it is empty if the query itself fails. No exception reaches the caller.
     */
    public ArrayList<UserContact> getContacts(){

        Log.d("Spotlight Log: ", TAG + "> getContacts");
        Cursor cursor = null;
        ArrayList<UserContact> contacts = new ArrayList<>();
        synchronized (lock) {
            try {

                openDatabase();

                String GET_CONTACTS_QUERY = "SELECT * FROM contacts";
                cursor = sqLiteDatabase.rawQuery(GET_CONTACTS_QUERY, null);
                if(cursor != null)
                    cursor.moveToFirst();

                if(cursor != null) {
                    while (!cursor.isAfterLast()) {
                        UserContact uc = new UserContact();

                        // getColumnIndex gives -1 for a missing column, which makes the getter
                        // throw and ends the loop through the catch below.
                        uc.setContactname(cursor.getString(cursor.getColumnIndex("names")));
                        uc.setContactRawID(cursor.getString(cursor.getColumnIndex("contactRawID")));
                        uc.setPhonenumber(cursor.getString(cursor.getColumnIndex("number")));
                        uc.setPhonetype(cursor.getString(cursor.getColumnIndex("type")));
                        uc.setSubject_matter_user_id(cursor.getString(cursor.getColumnIndex("subject_matter_user_id")));
                        uc.setOther_user_id(cursor.getString(cursor.getColumnIndex("other_user_id")));
                        uc.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
                        String dt = cursor.getString(cursor.getColumnIndex("modificationDate"));
                        DateTime dmdt = CommonStuff.parseDateTime(dt);
                        uc.setDateModified(dmdt);

                        contacts.add(uc);
                        cursor.moveToNext();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }finally {
                // Closing the cursor has its own try so that a failure there cannot skip
                // closeDatabase.
                try{
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
                }catch (Exception ex){
                }
                closeDatabase();
            }
        }
        return contacts;
    }


    /**
     * Returns only contacts whose usn is strictly greater than the given value, so passing the
     * highest usn already handled yields just the newer rows. Errors behave as in getContacts().
     */
    public List<UserContact> getContacts(String usn){

        Log.d("Spotlight Log: ", TAG + "> getContacts USN");
        Cursor cursor = null;
        ArrayList<UserContact> contacts = new ArrayList<>();
        synchronized (lock) {
            try {

                openDatabase();

                String GET_CONTACTS_QUERY = "SELECT * FROM contacts where usn >?";
                // The usn is passed as a bound argument rather than concatenated into the SQL.
                cursor = sqLiteDatabase.rawQuery(GET_CONTACTS_QUERY,new String[]{usn});
                if(cursor != null)
                    cursor.moveToFirst();

                if(cursor != null) {
                    while (!cursor.isAfterLast()) {
                        UserContact uc = new UserContact();

                        uc.setContactname(cursor.getString(cursor.getColumnIndex("names")));
                        uc.setContactRawID(cursor.getString(cursor.getColumnIndex("contactRawID")));
                        uc.setPhonenumber(cursor.getString(cursor.getColumnIndex("number")));
                        uc.setPhonetype(cursor.getString(cursor.getColumnIndex("type")));
                        uc.setSubject_matter_user_id(cursor.getString(cursor.getColumnIndex("subject_matter_user_id")));
                        uc.setOther_user_id(cursor.getString(cursor.getColumnIndex("other_user_id")));
                        uc.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
                        String dt = cursor.getString(cursor.getColumnIndex("modificationDate"));
                        DateTime dmdt = CommonStuff.parseDateTime(dt);
                        uc.setDateModified(dmdt);

                        contacts.add(uc);
                        cursor.moveToNext();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }finally {
                try{
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
                }catch (Exception ex){
                }
                closeDatabase();
            }
        }
        return contacts;
    }


    /**
     * A log row is identified by sourceID together with isCall, so a call and an SMS with the same
     * source id are separate rows. Returns false on any error, which sends the caller to the
     * insert path.
     */
    private boolean isLogAlreadyInDB(CallSMSLog log){
        boolean res = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                //open database
                openDatabase();


                String query_conditions = "sourceID=? " + " AND " + "isCall=?";

                String SELECT_QUERY = "SELECT * FROM call_sms_log WHERE " + query_conditions;
                // isCall is matched as "1" or "0", the form in which saveCallSMSLog stores the
                // Boolean.
                cursor = sqLiteDatabase.rawQuery(SELECT_QUERY, new String[]{String.valueOf(log.getSource_id()),String.valueOf(log.getIsCall() ? 1 : 0)});

                //move to first
                cursor.moveToFirst();

                //if not empty return true
                res = !cursor.isAfterLast();

            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }finally {
                try{
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
                }catch (Exception ex){
                }
                closeDatabase();
            }
        }
        return res;
    }

    /**
     * Returns null when no row matches or when the query fails.
     */
    public CallSMSLog getCallSMSLog(String sourceID, boolean isCall){

        Log.d("Spotlight Log: ", TAG + "> getContact");
        Cursor cursor = null;
        CallSMSLog log = null;
        synchronized (lock) {
            try {

                String query_conditions = "sourceID=? " + " AND " + "isCall=?";

                //open database
                openDatabase();

                String SELECT_QUERY = "SELECT * FROM call_sms_log WHERE " + query_conditions;
                cursor = sqLiteDatabase.rawQuery(SELECT_QUERY, new String[]{sourceID,String.valueOf(isCall ? 1 : 0)});

                //move to first
                if(cursor != null)
                    cursor.moveToFirst();

                // only the first matching row is read
                if(cursor != null && !cursor.isAfterLast()) {
                    log = new CallSMSLog();

                    log.setName(cursor.getString(cursor.getColumnIndex("name")));
                    log.setSource_id(cursor.getInt(cursor.getColumnIndex("sourceID")));
                    log.setNumber(cursor.getString(cursor.getColumnIndex("number")));
                    int isCallInt = cursor.getInt(cursor.getColumnIndex("isCall"));
                    // Any stored value other than 1 reads as false.
                    log.setIsCall(isCallInt == 1);
                    log.setSubject_matter_uniqueID(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                    log.setType(cursor.getInt(cursor.getColumnIndex("type")));
                    log.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
                    String dt = cursor.getString(cursor.getColumnIndex("creationDate"));
                    DateTime cdt = CommonStuff.parseDateTime(dt);
                    log.setCreatedDate(cdt);

                    cursor.moveToNext();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }finally {
                try{
                    if(cursor != null && !cursor.isClosed())
                        cursor.close();
                }catch (Exception ex){
                }
                closeDatabase();
            }
        }
        return log;
    }


    /**
     * Inserts the log, or updates the row with the same sourceID and isCall. Like saveContact, it
     * swallows and reports failures instead of throwing.
     */
    public void saveCallSMSLog(CallSMSLog log){
        boolean res = false;

        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        ContentValues logValues = new ContentValues();
        logValues.put("sourceID", log.getSource_id());
        logValues.put("name", log.getName());
        logValues.put("number", log.getNumber());
        // The Boolean is stored as 1 or 0, which the isCall lookups and the readers' isCall == 1
        // checks rely on.
        logValues.put("isCall", log.getIsCall());
        logValues.put("type", log.getType());
        logValues.put("subject_matter_id", log.getSubject_matter_uniqueID());
        logValues.put("usn", log.getUpdateSequenceNumber());
        // creationDate is reset to the saving time on every save, so an update replaces the time
        // the row was first stored.
        logValues.put("creationDate", dtf.print(DateTime.now()));

        try {
            //open database
            openDatabase();
            //insert or update
            if(isLogAlreadyInDB(log)){
                String query_conditions = "sourceID=? " + " AND " + "isCall=?";
                // The key arguments must be built exactly as in isLogAlreadyInDB, otherwise the
                // update can miss the row that was found there.
                long update = sqLiteDatabase.update("call_sms_log", logValues,query_conditions,new String[]{String.valueOf(log.getSource_id()),String.valueOf(log.getIsCall() ? 1 : 0)});
                res = update > -1;
            }
            else{
                long insert = sqLiteDatabase.insertOrThrow("call_sms_log", null, logValues);
                res = insert > -1;
            }
            if(!res)
                Log.d("Spotlight Log: ", TAG + "failed to update");

        }catch (Exception ex){
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }finally {
            //close database
            closeDatabase();
        }

        Log.d("Spotlight Log: ", TAG + "> saveContact");
    }


    /**
     * Returns every stored log. On error it returns the rows read so far, as getContacts() does.
     */
    public ArrayList<CallSMSLog> getCallSMSLogs(){

        Log.d("Spotlight Log: ", TAG + "> getCallSMSLogs");

        Cursor cursor = null;

        ArrayList<CallSMSLog> logs = new ArrayList<>();
        synchronized (lock) {
            try {

                openDatabase();

                String SELECT_QUERY = "SELECT * FROM call_sms_log";
                cursor = sqLiteDatabase.rawQuery(SELECT_QUERY, null);
                //move to first
                if(cursor != null)
                    cursor.moveToFirst();

                if(cursor != null) {
                    while (!cursor.isAfterLast()) {
                        CallSMSLog log = new CallSMSLog();

                        log.setName(cursor.getString(cursor.getColumnIndex("name")));
                        log.setSource_id(cursor.getInt(cursor.getColumnIndex("sourceID")));
                        log.setNumber(cursor.getString(cursor.getColumnIndex("number")));
                        int isCall = cursor.getInt(cursor.getColumnIndex("isCall"));
                        log.setIsCall(isCall == 1);
                        log.setSubject_matter_uniqueID(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        log.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        log.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
                        String dt = cursor.getString(cursor.getColumnIndex("creationDate"));
                        DateTime cdt = CommonStuff.parseDateTime(dt);
                        log.setCreatedDate(cdt);

                        logs.add(log);
                        cursor.moveToNext();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }finally {
                try{
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
                }catch (Exception ex){
                }
                closeDatabase();
            }
        }
        return logs;
    }


    /**
     * Returns only logs whose usn is strictly greater than the given value. Errors behave as in
     * getCallSMSLogs().
     */
    public List<CallSMSLog> getCallSMSLogs(String usn){

        Log.d("Spotlight Log: ", TAG + "> getCallSMSLogs USN");

        Cursor cursor = null;

        ArrayList<CallSMSLog> logs = new ArrayList<>();
        synchronized (lock) {
            try {

                openDatabase();

                String SELECT_QUERY = "SELECT * FROM call_sms_log where usn >?";
                cursor = sqLiteDatabase.rawQuery(SELECT_QUERY,new String[]{usn});
                //move to first
                if(cursor != null)
                    cursor.moveToFirst();

                if(cursor != null) {
                    while (!cursor.isAfterLast()) {
                        CallSMSLog log = new CallSMSLog();

                        log.setName(cursor.getString(cursor.getColumnIndex("name")));
                        log.setSource_id(cursor.getInt(cursor.getColumnIndex("sourceID")));
                        log.setNumber(cursor.getString(cursor.getColumnIndex("number")));
                        int isCall = cursor.getInt(cursor.getColumnIndex("isCall"));
                        log.setIsCall(isCall == 1);
                        log.setSubject_matter_uniqueID(cursor.getString(cursor.getColumnIndex("subject_matter_id")));
                        log.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        log.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
                        String dt = cursor.getString(cursor.getColumnIndex("creationDate"));
                        DateTime cdt = CommonStuff.parseDateTime(dt);
                        log.setCreatedDate(cdt);

                        logs.add(log);
                        cursor.moveToNext();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }finally {
                try{
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
                }catch (Exception ex){
                }
                closeDatabase();
            }
        }
        return logs;
    }


    /**
     * A review request is identified by uniqueID alone in reviewRequestsFM. Returns false on any
     * error.
     */
    private boolean isFMReviewRequestAlreadyInDB(ReviewRequest rr){
        boolean res = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                //open database
                openDatabase();

                String query_conditions = "uniqueID=? ";
                String SELECT_QUERY = "SELECT * FROM reviewRequestsFM WHERE " + query_conditions;
                cursor = sqLiteDatabase.rawQuery(SELECT_QUERY, new String[]{String.valueOf(rr.getUniqueID())});
                //move to first
                cursor.moveToFirst();

                //if not empty return true
                res = !cursor.isAfterLast();

            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }finally {
                try{
                if(cursor != null && !cursor.isClosed())
                    cursor.close();
                }catch (Exception ex){
                }
                closeDatabase();
            }
        }
        return res;
    }

    /*
     * Reads and writes review requests in the local SQLite database. Reads hold the shared lock and
     * open and close the database around each query.
     */

    public ReviewRequest getMyReviewRequest(String sourceID)
    {
        try {

        android.util.Log.d("Spotlight Log: ", TAG + "> getMyReviewRequest");
        ReviewRequest result=null;
        // The lookup and the nested user and category reads run under one hold of the lock.
        synchronized (lock) {
            Cursor cursor=null;

            try{
                openDatabase();
                String sql= "SELECT * FROM reviewRequestsFM WHERE uniqueID=? ";
                // The id is bound as a query argument, so it is never spliced into the SQL text.
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{sourceID});
                if(cursor!=null){
                    cursor.moveToFirst();}

                // only the first matching row is read
                if (cursor!=null && !cursor.isAfterLast()) {
                    ReviewRequest request = new ReviewRequest();
                    // The result is assigned before its fields are filled. If a column read throws
                    // part-way, the catch below logs it and the caller gets the request with only
                    // the fields read so far. With no matching row it stays null.
                    result=request;
                    request.setUniqueID(cursor.getString( cursor.getColumnIndex("uniqueID")));
                    request.setReviewRequestText(cursor.getString( cursor.getColumnIndex("reviewRequestText")));
                    request.setSubject_matter_uniqueid(cursor.getString( cursor.getColumnIndex("subject_matter_user_id")));

                    //get users requested for the review
                    List<ReviewRequestUser> requestUsers = getReviewRequestUsers(request.getUniqueID());
                    request.setRequestedUsers(requestUsers);
                    //get categories
                    List<CategoryForReviewRequest> requestUsersCategories = getCategoriesForRequest(request.getUniqueID());
                    request.setCategories(requestUsersCategories);

                    String createdDate=cursor.getString( cursor.getColumnIndex("createdDate"));
                    String updatedDate= cursor.getString( cursor.getColumnIndex("updatedDate"));
                    request.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    request.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                    request.setCreated_by_user_id(cursor.getString( cursor.getColumnIndex("created_by_user_id")));
                    request.setUpdated_by_user_id(cursor.getString( cursor.getColumnIndex("updated_by_user_id")));
                    //get numbers
                    request.setNumberOfReviewsCreated(cursor.getInt( cursor.getColumnIndex("requests_reviews_created")));
                    request.setNumberOfReviewsPending(cursor.getInt( cursor.getColumnIndex("requests_pending")));
                    request.setNumberOfReviewsRejected(cursor.getInt( cursor.getColumnIndex("requests_rejected")));


                    request.setUpdateSequenceNumber(cursor.getInt( cursor.getColumnIndex("usn")));
                    cursor.moveToNext();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }finally {

                try {if(cursor!=null && !cursor.isClosed()) cursor.close();} catch (Exception ex) {}
                closeDatabase();
            }

        }
        // This is null when no row matches or when the query itself fails.
        return result;

        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    public void  saveFMReviewRequest(ReviewRequest log) {
        // Dates are written as text like "...T14:05:09.123+01:00": ZZ prints the offset with a
        // colon. The readers pass this text to CommonStuff.parseDateTime, so both sides must keep
        // to the same layout.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        long rowID=-1;
        ContentValues cv = new ContentValues();
        cv.put("uniqueID", log.getUniqueID());
        cv.put("reviewRequestText", log.getReviewRequestText());
        cv.put("subject_matter_user_id", log.getSubject_matter_uniqueid());

        cv.put("created_by_user_id", log.getCreated_by_user_id());
        cv.put("updated_by_user_id", log.getUpdated_by_user_id());
        cv.put("createdDate",  dtf.print(log.getCreatedDate()));
        cv.put("updatedDate",  dtf.print(log.getUpdatedDate()));
        cv.put("requests_reviews_created", log.getNumberOfReviewsCreated());
        cv.put("requests_pending", log.getNumberOfReviewsPending());
        cv.put("requests_rejected", log.getNumberOfReviewsRejected());
        cv.put("usn", log.getUpdateSequenceNumber());

        // The categories are stored before the request row and outside the try below, so they are
        // written even if the row write then fails.
        saveCategoriesForReviewRequest(log);

        try {
            openDatabase();
            // This is an upsert keyed on uniqueID. An existing row is updated in place and any
            // other is inserted.
            if (isFMReviewRequestAlreadyInDB(log)) {
                // update returns the count of rows changed, not a row id, so rowID here holds a
                // count.
                rowID = sqLiteDatabase.update("reviewRequestsFM", cv, "uniqueID=? ", new String[]{String.valueOf(log.getUniqueID())});
            }

            else
                rowID = sqLiteDatabase.insertOrThrow("reviewRequestsFM", null, cv);
            if(rowID <= -1){
                android.util.Log.d("Spotlight Log: ", TAG +"failed to update");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            closeDatabase();
        }
        android.util.Log.d("Spotlight Log: ", TAG +"> saveFMReviewRequest");

    }



    public ArrayList<ReviewRequest> getMyReviewRequests() {
        android.util.Log.d("Spotlight Log: ", TAG +"> getMyReviewRequests");
        ArrayList<ReviewRequest> result = new ArrayList<ReviewRequest>();



        // Any exception while rows are read is logged and swallowed, so the caller gets the
        // requests read up to that point, or an empty list.
        synchronized (lock) {
            Cursor cursor=null;
            try {

            openDatabase();
            String sql = "SELECT * FROM reviewRequestsFM";
            cursor = sqLiteDatabase.rawQuery(sql, null);
            if(cursor!=null){
                cursor.moveToFirst();}

            // Each row triggers two more queries, for its users and its categories, so the cost
            // grows with the number of requests.
            while (cursor!=null && !cursor.isAfterLast()) {
                ReviewRequest request = new ReviewRequest();
                request.setUniqueID(cursor.getString( cursor.getColumnIndex("uniqueID")));
                request.setReviewRequestText(cursor.getString( cursor.getColumnIndex("reviewRequestText")));
                request.setSubject_matter_uniqueid(cursor.getString( cursor.getColumnIndex("subject_matter_user_id")));

                //get users requested for the review
                List<ReviewRequestUser> requestUsers = getReviewRequestUsers(request.getUniqueID());
                request.setRequestedUsers(requestUsers);
                //get categories
                List<CategoryForReviewRequest> requestUsersCategories = getCategoriesForRequest(request.getUniqueID());
                request.setCategories(requestUsersCategories);

                    String createdDate=cursor.getString( cursor.getColumnIndex("createdDate"));
                    String updatedDate= cursor.getString( cursor.getColumnIndex("updatedDate"));
                    request.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    request.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                request.setCreated_by_user_id(cursor.getString( cursor.getColumnIndex("created_by_user_id")));
                request.setUpdated_by_user_id(cursor.getString( cursor.getColumnIndex("updated_by_user_id")));
                //get numbers
                request.setNumberOfReviewsCreated(cursor.getInt( cursor.getColumnIndex("requests_reviews_created")));
                request.setNumberOfReviewsPending(cursor.getInt( cursor.getColumnIndex("requests_pending")));
                request.setNumberOfReviewsRejected(cursor.getInt( cursor.getColumnIndex("requests_rejected")));


                request.setUpdateSequenceNumber(cursor.getInt( cursor.getColumnIndex("usn")));


                result.add(request);
                cursor.moveToNext();
            }
        }catch (Exception ex){
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }finally {

            // The cursor is closed before the database. A failure while closing it is ignored so
            // that closeDatabase still runs.
            try {if(cursor!=null && !cursor.isClosed()) cursor.close();} catch (Exception ex) {}
            closeDatabase();
        }

    }
        return result;

    }

    public List<ReviewRequest> getReviewRequests(String usn) {
        android.util.Log.d("Spotlight Log: ", TAG +"> getReviewRequests USN");
        ArrayList<ReviewRequest> result = new ArrayList<ReviewRequest>();



        synchronized (lock) {
            Cursor cursor=null;
            try {

                openDatabase();
                // The comparison is strict. Passing the last seen usn returns only rows changed
                // after it, never that row again.
                String sql = "SELECT * FROM reviewRequestsFM where usn >?";
                // usn is passed as a string and bound as an argument. On a failure the list holds
                // only the rows read before it.
                cursor = sqLiteDatabase.rawQuery(sql, new String[]{usn});
                if(cursor!=null){
                    cursor.moveToFirst();
                }
                while (cursor!=null && !cursor.isAfterLast()) {
                    ReviewRequest request = new ReviewRequest();
                    request.setUniqueID(cursor.getString( cursor.getColumnIndex("uniqueID")));
                    request.setReviewRequestText(cursor.getString( cursor.getColumnIndex("reviewRequestText")));
                    request.setSubject_matter_uniqueid(cursor.getString( cursor.getColumnIndex("subject_matter_user_id")));

                    //get users requested for the review
                    List<ReviewRequestUser> requestUsers = getReviewRequestUsers(request.getUniqueID());
                    request.setRequestedUsers(requestUsers);
                    //get categories
                    List<CategoryForReviewRequest> requestUsersCategories = getCategoriesForRequest(request.getUniqueID());
                    request.setCategories(requestUsersCategories);

                    String createdDate=cursor.getString( cursor.getColumnIndex("createdDate"));
                    String updatedDate= cursor.getString( cursor.getColumnIndex("updatedDate"));
                    request.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    request.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                    request.setCreated_by_user_id(cursor.getString( cursor.getColumnIndex("created_by_user_id")));
                    request.setUpdated_by_user_id(cursor.getString( cursor.getColumnIndex("updated_by_user_id")));
                    //get numbers
                    request.setNumberOfReviewsCreated(cursor.getInt( cursor.getColumnIndex("requests_reviews_created")));
                    request.setNumberOfReviewsPending(cursor.getInt( cursor.getColumnIndex("requests_pending")));
                    request.setNumberOfReviewsRejected(cursor.getInt( cursor.getColumnIndex("requests_rejected")));


                    request.setUpdateSequenceNumber(cursor.getInt( cursor.getColumnIndex("usn")));


                    result.add(request);
                    cursor.moveToNext();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }finally {

                try {if(cursor!=null && !cursor.isClosed()) cursor.close();} catch (Exception ex) {}
                closeDatabase();
            }

        }
        return result;

    }



    public List<ReviewRequestUser> getReviewRequestUsers(String reviewID) {



        android.util.Log.d("Spotlight Log: ", TAG+ "> getReviewRequestUsers");



        ArrayList<ReviewRequestUser> resultArrayList = new ArrayList<ReviewRequestUser>();

        Cursor cursor=null;
        synchronized (lock) {
            try {
                openDatabase();
                String query = "SELECT * FROM reviewRequestsUsers " +
                        "  WHERE reviewRequestID =?";

                cursor = sqLiteDatabase.rawQuery(query, new String[]{reviewID});

                // rawQuery returns a cursor rather than null, so no null check is made here. An
                // empty result falls to the else branch and returns an empty list.
                if (cursor.moveToFirst()) {
                    do {
                        ReviewRequestUser requestUser = new ReviewRequestUser();

                        requestUser.setUniqueID(cursor.getString( cursor.getColumnIndex("uniqueID")));
                        requestUser.setReviewRequestID(cursor.getString( cursor.getColumnIndex("reviewRequestID")));
                        // The user id is read from the link table's "_id" column.
                        requestUser.setUserID(cursor.getString( cursor.getColumnIndex("_id")));


                        String createdDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        requestUser.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        requestUser.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                        requestUser.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        requestUser.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));

                        requestUser.setUpdateSequenceNumber(cursor.getInt( cursor.getColumnIndex("usn")));

                        resultArrayList.add(requestUser);
                    } while (cursor.moveToNext());
                }
                else{
                    android.util.Log.d("Spotlight Log: ", "Category Data for Request is empty!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                } catch (Exception ex) {
                }
                closeDatabase();
            }
        }
        return resultArrayList;
    }


    public List<CategoryForReviewRequest> getCategoriesForRequest(String reviewID) {



        android.util.Log.d("Spotlight Log: ", TAG+ "> getCategoriesForRequest");



        ArrayList<CategoryForReviewRequest> resultArrayList = new ArrayList<CategoryForReviewRequest>();

        Cursor cursor=null;
        synchronized (lock) {
            try {
                openDatabase();
                // Only four columns are taken from Categories. Because of that, uniqueID, dates,
                // user ids and usn below all come from the reviewRequestsCategories row. Selecting
                // c.* would bring in duplicate column names and make getColumnIndex ambiguous.
                String query = "SELECT rc.*,  c.title,c.alias, c.parent_category_id,c.category_type FROM reviewRequestsCategories rc " +
                        " INNER JOIN Categories c " +
                        " ON rc.categoryID= c.uniqueID" +
                        " WHERE rc.reviewRequestID =?";

                cursor = sqLiteDatabase.rawQuery(query, new String[]{reviewID});

                if (cursor.moveToFirst()) {
                    do {
                        CategoryForReviewRequest categoryForReviewRequest = new CategoryForReviewRequest();

                        // This is the link row's own id, not the category's; the category id is
                        // read from categoryID below.
                        categoryForReviewRequest.setUniqueID(cursor.getString( cursor.getColumnIndex("uniqueID")));
                        categoryForReviewRequest.setRequest_uniqueid(cursor.getString( cursor.getColumnIndex("reviewRequestID")));
                        categoryForReviewRequest.setCategory_uniqueid(cursor.getString( cursor.getColumnIndex("categoryID")));
                        categoryForReviewRequest.setTitle(cursor.getString( cursor.getColumnIndex("title")));
                        categoryForReviewRequest.setAlias(cursor.getString( cursor.getColumnIndex("alias")));
                        // category_type is read as an int. A column name that is not in the result
                        // makes getColumnIndex return -1, the read throws, and the loop stops with
                        // the rows read so far.
                        categoryForReviewRequest.setCategory_type(cursor.getInt( cursor.getColumnIndex("category_type")));
                        categoryForReviewRequest.setParent_category_uniqueID(cursor.getString( cursor.getColumnIndex("parent_category_id")));

                        String createdDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        categoryForReviewRequest.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        categoryForReviewRequest.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                        categoryForReviewRequest.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        categoryForReviewRequest.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));

                        categoryForReviewRequest.setUpdateSequenceNumber(cursor.getInt( cursor.getColumnIndex("usn")));

                        resultArrayList.add(categoryForReviewRequest);
                    } while (cursor.moveToNext());
                }
                else{
                    android.util.Log.d("Spotlight Log: ", "Category Data for Request is empty!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try {
                    if (cursor != null && !cursor.isClosed())
                        cursor.close();
                } catch (Exception ex) {
                }
                closeDatabase();
            }
        }
        return resultArrayList;
    }

    /*
     * SQLite access for review requests, their category links and notifications. Each method brackets
     * its work with openDatabase and closeDatabase, and most run under lock so that calls from
     * different threads do not interleave.
     */

	public List<CategoryForReviewRequest> getAllCategoriesForRequests(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getCategoriesForRequest");
        ArrayList<CategoryForReviewRequest> catRequests = new ArrayList<CategoryForReviewRequest>();
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
               
                // The inner join drops links whose category has no row in Categories. Only rows
                // with usn greater than the argument come back, so passing the last seen usn
                // returns only newer links.
                String query = "SELECT rc.*, c.title,c.alias,c.category_type,c.parent_category_id FROM reviewRequestsCategories rc  INNER JOIN Categories c  ON rc.categoryID= c.uniqueID WHERE rc.usn >?";
                cursor = sqLiteDatabase.rawQuery(query, new String[] {usn});
                if (cursor.moveToFirst()) {
                    do {
                        CategoryForReviewRequest catRequest = new CategoryForReviewRequest();
                        catRequest.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        catRequest.setRequest_uniqueid(cursor.getString(cursor.getColumnIndex("reviewRequestID")));
                        catRequest.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("categoryID")));
                        catRequest.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        catRequest.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        catRequest.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                        catRequest.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                        String createdDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        catRequest.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        catRequest.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                        catRequest.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        catRequest.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        catRequest.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
                        catRequests.add(catRequest);
                    } while (cursor.moveToNext());
                } else {
                    Log.d("Spotlight Log: ", "Category Data for Request is empty!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                // A failure while closing the cursor is ignored, so closeDatabase below still
                // runs.
                try{
                    if(cursor!=null && !cursor.isClosed())
                        cursor.close();
                }catch(Exception ex){}
                closeDatabase();
            }
            return catRequests;
        }
    }
	
	/**
	 * True only if a reviewRequestsTM row with the request's uniqueID exists; any exception yields
	 * false.
	 */
	private boolean isTMReviewRequestAlreadyInDB(ReviewRequest reviewRequest) {
        Cursor cursor = null;
        boolean hasObject = false;
        synchronized (lock) {
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsTM WHERE uniqueID=? ", new String[] {String.valueOf(reviewRequest.getUniqueID())});
                // On an empty result, moveToFirst leaves the cursor after the last row, so
                // isAfterLast is already true.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    hasObject = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try{
                    if(cursor!=null && !cursor.isClosed())
                        cursor.close();
                }catch(Exception ex){}
                closeDatabase();
            }
            return hasObject;
        }
    }
	
	/**
	 * Returns null when no row has this uniqueID or when the query fails.
	 */
	public ReviewRequest getTMReviewRequest(String requestUniqueID) {
        Log.d("Spotlight Log: ", TAG + "> getTMReviewRequest");
        ReviewRequest reviewRequest = null;
        synchronized (lock) {
            Cursor cursor = null;
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsTM WHERE uniqueID=? ", new String[] {requestUniqueID});
                if (cursor != null) 
                	cursor.moveToFirst();
                if (cursor != null && !cursor.isAfterLast()) {
                	reviewRequest = new ReviewRequest();
                    reviewRequest.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                    reviewRequest.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequestText")));
                    reviewRequest.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_user_id")));
                    reviewRequest.setFromUserID(cursor.getString(cursor.getColumnIndex("userID")));
                    
                    // Runs while this method holds the lock and its cursor is open; Java monitors
                    // are reentrant, so a nested method that synchronizes on the same lock does
                    // not deadlock.
                    List<CategoryForReviewRequest> catRequests = this.getCategoriesForRequest(reviewRequest.getUniqueID());
                    reviewRequest.setCategories(catRequests);
                    
                    String createdDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                    String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                    reviewRequest.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                    reviewRequest.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                    reviewRequest.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    reviewRequest.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    // True only when the column holds exactly 1; 0 or NULL both read as false.
                    reviewRequest.setServiced(cursor.getInt(cursor.getColumnIndex("serviced")) == 1);
                    reviewRequest.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
                    cursor.moveToNext();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try{
                    if(cursor!=null && !cursor.isClosed())
                        cursor.close();
                }catch(Exception ex){}
                closeDatabase();
            }
            return reviewRequest;
        }
    }
	
	public void saveTMReviewRequest(ReviewRequest request) {
        boolean success = false;
        // Dates are stored as text with milliseconds and a colon-separated offset, for example
        // T14:05:09.123+01:00 after the date part.
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        ContentValues cv = new ContentValues();
        cv.put("uniqueID", request.getUniqueID());
        cv.put("reviewRequestText", request.getReviewRequestText());
        cv.put("subject_matter_user_id", request.getSubject_matter_uniqueid());
        // The userID column is filled from created_by_user_id, and the readers map it back into
        // fromUserID.
        cv.put("userID", request.getCreated_by_user_id());
        cv.put("created_by_user_id", request.getCreated_by_user_id());
        cv.put("updated_by_user_id", request.getUpdated_by_user_id());
        cv.put("createdDate", fmt.print(request.getCreatedDate()));
        cv.put("updatedDate", fmt.print(request.getUpdatedDate()));
        cv.put("serviced", request.getServiced());
        // Save catgories for this request.
        this.saveCategoriesForReviewRequest(request);
        try {
            openDatabase();
            // The existence check runs its own openDatabase/closeDatabase pair before the update
            // or insert below; on any error it reports false, which sends the save down the insert
            // path.
            if (this.isTMReviewRequestAlreadyInDB(request)) {
                success = sqLiteDatabase.update("reviewRequestsTM", cv, "uniqueID=? ", new String[] { String.valueOf(request.getUniqueID()) }) > -1;
            } else {
                // insertOrThrow raises on a constraint failure instead of returning -1, so such a
                // failure lands in the catch below.
                success = sqLiteDatabase.insertOrThrow("reviewRequestsTM", "_id", cv) > -1;
            }
            if (success == false)
                Log.d("Spotlight Log: ", TAG + "failed to update");
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
            closeDatabase();
        }
        Log.d("Spotlight Log: ", TAG + "> saveTMReviewRequest");
    }
	
	/**
	 * Returns every stored request with its categories; an empty table or a failed query gives an
	 * empty list.
	 */
	public ArrayList<ReviewRequest> getTMReviewRequests() {
        Log.d("Spotlight Log: ", TAG + "> getTMReviewRequests");
        ArrayList<ReviewRequest> result = new ArrayList<ReviewRequest>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsTM", null);
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                if (cursor != null) {
                    // For an empty cursor the loop body never runs.
                    while (!cursor.isAfterLast()) {
                        ReviewRequest reviewRequest = new ReviewRequest();
                        reviewRequest.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        reviewRequest.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequestText")));
                        reviewRequest.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_user_id")));
                        reviewRequest.setFromUserID(cursor.getString(cursor.getColumnIndex("userID")));
                        
                        List<CategoryForReviewRequest> catRequests = this.getCategoriesForRequest(reviewRequest.getUniqueID());
                        reviewRequest.setCategories(catRequests);
                        
                        String createdDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        reviewRequest.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        reviewRequest.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                        reviewRequest.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        reviewRequest.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        reviewRequest.setServiced(cursor.getInt(cursor.getColumnIndex("serviced")) == 1);
                        reviewRequest.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
                        result.add(reviewRequest);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try{
                    if(cursor!=null && !cursor.isClosed())
                        cursor.close();
                }catch(Exception ex){}
                closeDatabase();
            }
            return result;
        }
    }
	
	/**
	 * Same mapping as the unfiltered version, limited to rows whose usn is greater than the
	 * argument.
	 */
	public List<ReviewRequest> getTMReviewRequests(String usn) {
        Log.d("Spotlight Log: ", TAG + "> getTMReviewRequests USN");
        ArrayList<ReviewRequest> reviewRequests = new ArrayList<ReviewRequest>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                openDatabase();
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsTM where usn >?", new String[] { usn });
                if (cursor != null) {
                    cursor.moveToFirst();
                }
                if (cursor != null) {
                    while (!cursor.isAfterLast()) {
                    	ReviewRequest reviewRequest = new ReviewRequest();
                        reviewRequest.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        reviewRequest.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequestText")));
                        reviewRequest.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_user_id")));
                        reviewRequest.setFromUserID(cursor.getString(cursor.getColumnIndex("userID")));
                        
                        List<CategoryForReviewRequest> catRequests = this.getCategoriesForRequest(reviewRequest.getUniqueID());
                        reviewRequest.setCategories(catRequests);
                        
                        String createdDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                        String updatedDate = cursor.getString(cursor.getColumnIndex("updatedDate"));
                        reviewRequest.setCreatedDate(CommonStuff.parseDateTime(createdDate));
                        reviewRequest.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                        reviewRequest.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                        reviewRequest.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                        reviewRequest.setServiced(cursor.getInt(cursor.getColumnIndex("serviced")) == 1);
                        reviewRequest.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
                        
                        reviewRequests.add(reviewRequest);
                        
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try{
                    if(cursor!=null && !cursor.isClosed())
                        cursor.close();
                }catch(Exception ex){}
                closeDatabase();
            }
            return reviewRequests;
        }
    }
	
	/**
	 * A null category list is skipped. Holding the lock keeps the whole batch from interleaving
	 * with other locked methods.
	 */
	private void saveCategoriesForReviewRequest(ReviewRequest request) {
        Log.d("Spotlight Log: ", TAG + "> saveCategoriesForReviewRequest");
        synchronized (lock) {
            if (request.getCategories() != null)
                for (CategoryForReviewRequest cat : request.getCategories()) {
                    this.saveRCategoryForReviewRequest(cat);
                }
        }
    }
	
	/**
	 * Takes no lock and has no try/finally, so an exception from insertOrThrow reaches the caller
	 * without running closeDatabase below.
	 */
	public void saveRCategoryForReviewRequest(CategoryForReviewRequest cat) {
        this.openDatabase();
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        ContentValues values = new ContentValues();
        values.put("categoryID", cat.getCategory_uniqueid());
        values.put("reviewRequestID", cat.getRequest_uniqueid());
        values.put("uniqueID", cat.getUniqueID());
        DateTime createddate = cat.getCreatedDate();
        DateTime updateDate = cat.getUpdatedDate();
        // Dates are written only when set, so an insert leaves these columns at their defaults and
        // an update leaves the stored values unchanged.
        if (createddate != null) {
            values.put("createdDate", createddate.toString(fmt));
        }
        if (updateDate != null) {
            values.put("updatedDate", updateDate.toString(fmt));
        }
        values.put("usn", cat.getUpdateSequenceNumber());
        if (categoryExistsForReviewRequest(cat)) {
            long rowID = sqLiteDatabase.update("reviewRequestsCategories", values, "uniqueID=?", new String[] { cat.getUniqueID() });
        } else {
            sqLiteDatabase.insertOrThrow("reviewRequestsCategories", "_id", values);
        }
        this.closeDatabase();
    }
	
	private boolean categoryExistsForReviewRequest(CategoryForReviewRequest category) {
        Log.d("Spotlight Log: ", TAG + "> categoryExistsForReviewRequest");
        Boolean result = false;
        Cursor cursor = null;
        synchronized (lock) {
            try {
                openDatabase();
                // A link counts as existing if either its uniqueID or its category/request pair is
                // already stored, so the same category is not inserted twice for one request.
                cursor = sqLiteDatabase.rawQuery("SELECT * FROM reviewRequestsCategories WHERE uniqueID=? OR (categoryID=? AND reviewRequestID=?)", new String[] { category.getUniqueID(), category.getCategory_uniqueid(), category.getRequest_uniqueid() });
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    result = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            } finally {
                try{
                    if(cursor!=null && !cursor.isClosed())
                        cursor.close();
                }catch(Exception ex){}
                this.closeDatabase();
            }
            return result;
        }
    }
	
	/**
	 * Does nothing for a note already marked seen. Errors are only printed and are not sent to
	 * Crashlytics.
	 */
	public void saveNotificationSeen(AppNotification note) {
        Log.d("Spotlight Log: ", TAG + "> saveNotificationSeen");
        if (!note.isSeen()) {
            synchronized (lock) {
                try {
                    openDatabase();
                    String sdate = CommonStuff.getDateTimeNow();
                    ContentValues values = new ContentValues();
                    values.put("seen", 1);
                    values.put("seenDateTime", note.getTimeSeen());
                    values.put("updatedDate", sdate);
                    values.put("uniqueID", note.getUniqueID());
                    values.put("updateSequenceNumber", note.getUpdateSequenceNumber());
                    // Updates by uniqueID only; if no row matches, nothing is written and no row
                    // is inserted.
                    sqLiteDatabase.update("notifications", values, "uniqueID = ? ", new String[] { note.getUniqueID() });
                    // Observers of the notifications URI are told to reload; this runs only if the
                    // update did not throw.
                    this.context.getContentResolver().notifyChange(PCCDataContentProvider.NOTIFICATIONS_URI, null);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeDatabase();
                }
            }
        }
    }

    /*
     * Reads notification rows from the local SQLite table into model objects. Every load holds the
     * lock from openDatabase through closeDatabase, so one thread's close never cuts off another
     * thread's open cursor. Any failure is logged and reported, and the method returns whatever rows
     * were read before it, so callers cannot tell an error from an empty or short result.
     */

	/**
	 * Loads all Unread notifications from the Local Database (Headers only)
	 */
	public ArrayList<NotificationHeader> loadUnReadNotificationHeaders(){
		Log.d("Spotlight Log: ", TAG + "> loadUnReadNotificationHeaders");

		ArrayList<NotificationHeader> notifications = new ArrayList<NotificationHeader>();
		Cursor cursor = null;

		synchronized (lock)
		{
			try
			{
				openDatabase();

				String query = "SELECT * FROM notifications";
				// Unread means seen is exactly 0. A row with any other seen value is left out
				// here, but in the paged loads it is shown as seen.
				query += " WHERE seen" + "=" + 0;
				query += " ORDER BY sentDateTime DESC";

				cursor = sqLiteDatabase.rawQuery(query, null);
				if (cursor != null)
				{
					// On an empty result the cursor is already after the last row, so the loop
					// below never runs and an empty list is returned.
					cursor.moveToFirst();
				}

				if (cursor != null)
				{
					while (!cursor.isAfterLast())
					{
						NotificationHeader notification = new NotificationHeader();
						boolean seen;
						// Only 1 maps to true, so NULL or any other value reads as unseen. Without
						// this check the header would show every row as read or unread regardless
						// of the stored value.
						if (cursor.getInt(cursor.getColumnIndex("seen"))==1){
							seen = true;
						} else {
							seen = false;
						}
						notification.setSeen(seen);
						// getColumnIndex gives -1 for a missing column, and reading index -1
						// throws. The catch then ends the loop and returns the rows added so far.
						notification.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
						notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
						notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
						notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
						notifications.add(notification);
						cursor.moveToNext();
					}
				}

			}
			catch (Exception ex)
			{
				// The partly filled list is still returned, so one bad row hides all the rows
				// after it.
				ex.printStackTrace();
				Crashlytics.logException(ex);
			}
			finally
			{
				try
				{
					// The cursor is closed before the database. A failure while closing it is
					// swallowed so that closeDatabase still runs and the next caller does not find
					// the database left open.
					if (cursor != null && !cursor.isClosed())
					{
						cursor.close();
					}
				}
				catch (Exception ignored)
				{
				}
				closeDatabase();
			}
		}
		return notifications;
	}

	/**
	 * Loads all Unread notifications from the Local Database
	 */
	public ArrayList<AppNotification> loadUnReadNotifications() {
		Log.d("Spotlight Log: ", TAG + "> loadUnReadNotifications");

		ArrayList<AppNotification> notifications = new ArrayList<AppNotification>();

		Cursor cursor = null;

		synchronized (lock) {
			try {
				openDatabase();

				String query = "SELECT * FROM notifications";
				query += " WHERE seen" + "=" + 0;
				query += " ORDER BY sentDateTime DESC";

				cursor = sqLiteDatabase.rawQuery(query, null);
				if (cursor != null) {
					cursor.moveToFirst();
				}

				if (cursor != null) {
					while (!cursor.isAfterLast()) {
						AppNotification notification = new AppNotification();
						boolean seen;
						if (cursor.getInt(cursor.getColumnIndex("seen"))==1){
							seen = true;
						} else {
							seen = false;
						}
						notification.setSeen(seen);
						notification.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
						notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
						notification.setNotificationId(cursor.getLong(cursor.getColumnIndex("_id")));
						notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
						notification.setOwnerID(cursor.getString(cursor.getColumnIndex("ownerID")));
						notification.setUpdatedDate(cursor.getString(cursor.getColumnIndex("updatedDate")));
						notification.setCreatedDate(cursor.getString(cursor.getColumnIndex("createdDate")));
						notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						// The same column is stored twice: as a parsed object and as raw text. If
						// the JSON does not parse, the object is null but the text is kept.
						notification.setReviewRequest(getReviewRequest(cursor.getString(cursor.getColumnIndex("reviewRequest"))));
						notification.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequest")));
						notification.setUpdateSequenceNumber(cursor.getString(cursor.getColumnIndex("updateSequenceNumber")));
						notification.setReviewID(cursor.getString(cursor.getColumnIndex("NewsID")));
						notification.setReviewText(cursor.getString(cursor.getColumnIndex("reviewText")));
						// A null or malformed reviewText gives a null Review, not an exception, so
						// the row is still added.
						notification.setReview(getReview(cursor.getString(cursor.getColumnIndex("reviewText"))));
						notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
						notification.setTimeSeen(cursor.getString(cursor.getColumnIndex("seenDateTime")));
						notifications.add(notification);
						cursor.moveToNext();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception ignored) {
				}
				closeDatabase();
			}
		}

		return notifications;
	}

	/**
	 * Loads all notification Headers (unread, not deleted notifications)
	 */
	public ArrayList<NotificationHeader> loadAllNotificationsHeaders() {
		Log.d("Spotlight Log: ", TAG + "> loadAllNotifications");

		ArrayList<NotificationHeader> notifications = new ArrayList<NotificationHeader>();

		Cursor cursor = null;

		synchronized (lock) {
			try {
				openDatabase();

				String query = "SELECT * FROM notifications";
				query += " WHERE seen" + "=" + 0;
				// In SQL, NULL != 1 is not true, so rows whose deleted column is NULL are also
				// left out. Only rows with a non-null deleted value other than 1 pass.
				query += " AND deleted!=1";
				query += " ORDER BY sentDateTime DESC";

				cursor = sqLiteDatabase.rawQuery(query, null);
				if (cursor != null) {
					cursor.moveToFirst();
				}

				if (cursor != null) {
					while (!cursor.isAfterLast()) {
						NotificationHeader notification = new NotificationHeader();
						boolean seen;
						if (cursor.getInt(cursor.getColumnIndex("seen"))==1){
							seen = true;
						} else {
							seen = false;
						}
						notification.setSeen(seen);
						notification.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
						notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
						notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
						notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
						notifications.add(notification);
						cursor.moveToNext();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception ignored) {
				}
				closeDatabase();
			}
		}

		return notifications;
	}

	/**
	 * Loads a page of Current User Notifications and returns it in a list
	 * @param offset number of rows to skip
	 */
	public ArrayList<AppNotification> loadMyNotifications(int offset) {
		Log.d("Spotlight Log: ", TAG + "> loadMyNotifications");

		ArrayList<AppNotification> notifications = new ArrayList<AppNotification>();

		Cursor cursor = null;

		synchronized (lock) {
			try {
				openDatabase();

				String query = "SELECT * FROM notifications";
				// Sorting on seen ASC puts unread rows (0) before read rows (1), each group newest
				// first. Because sentDateTime is compared as stored, this order only holds if
				// every row uses the same sortable format.
				query += " ORDER BY seen ASC,sentDateTime DESC";
				query += " LIMIT ? OFFSET ? ";

				// The page size is fixed at 7, so offset must be a multiple of 7 to line up with
				// pages. For example, offset 14 returns the third page, rows 15 to 21 of the
				// sorted result. A short or empty page means the end was reached or a read failed.
				cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(7), String.valueOf(offset)});
				if (cursor != null) {
					cursor.moveToFirst();
				}

				if (cursor != null) {
					while (!cursor.isAfterLast()) {
						AppNotification notification = new AppNotification();

						boolean seen;
						int iseen = cursor.getInt(cursor.getColumnIndex("seen"));
						if (iseen == 1) {
							seen = true;
						} else {
							seen = false;
						}
						notification.setSeen(seen);
						notification.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
						notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
						notification.setNotificationId(cursor.getLong(cursor.getColumnIndex("_id")));
						notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
						notification.setOwnerID(cursor.getString(cursor.getColumnIndex("ownerID")));
						notification.setUpdatedDate(cursor.getString(cursor.getColumnIndex("updatedDate")));
						notification.setCreatedDate(cursor.getString(cursor.getColumnIndex("createdDate")));
						notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						notification.setReviewRequest(getReviewRequest(cursor.getString(cursor.getColumnIndex("reviewRequest"))));
						notification.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequest")));
						notification.setReview(getReview(cursor.getString(cursor.getColumnIndex("reviewText"))));
						notification.setReviewText(cursor.getString(cursor.getColumnIndex("reviewText")));
						notification.setUpdateSequenceNumber(cursor.getString(cursor.getColumnIndex("updateSequenceNumber")));
						notification.setReviewID(cursor.getString(cursor.getColumnIndex("NewsID")));
						notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
						notification.setTimeSeen(cursor.getString(cursor.getColumnIndex("seenDateTime")));
						notifications.add(notification);
						cursor.moveToNext();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception ignored) {
				}
				closeDatabase();
			}
		}

		return notifications;
	}

	/**
	 * Loads a page of Notification Headers for Current User
	 * @param offset number of rows to skip
	 */
	public ArrayList<NotificationHeader> loadMyNotificationsHeader(int offset) {
		Log.d("Spotlight Log: ", TAG + "> loadMyNotifications");

		ArrayList<NotificationHeader> notifications = new ArrayList<NotificationHeader>();

		Cursor cursor = null;

		synchronized (lock) {
			try {
				openDatabase();

				String query = "SELECT * FROM notifications";
				query += " ORDER BY seen ASC,sentDateTime DESC";
				query += " LIMIT ? OFFSET ? ";

				// Same fixed page size of 7 as loadMyNotifications. Keep both in step so header
				// pages and full pages cover the same rows.
				cursor = sqLiteDatabase.rawQuery(query, new String[]{String.valueOf(7), String.valueOf(offset)});
				if (cursor != null) {
					cursor.moveToFirst();
				}

				if (cursor != null) {
					while (!cursor.isAfterLast()) {
						NotificationHeader notification = new NotificationHeader();

						boolean seen;
						int iseen = cursor.getInt(cursor.getColumnIndex("seen"));
						if (iseen == 1) {
							seen = true;
						} else {
							seen = false;
						}
						notification.setSeen(seen);
						notification.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
						notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
						notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
						notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
						notifications.add(notification);
						cursor.moveToNext();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception ignored) {
				}
				closeDatabase();
			}
		}

		return notifications;
	}

	/**
	 * Loads a page of a specific user's notifications
	 * @param offset number of rows to skip
	 * @param userID id of the user the notifications come from
	 */
	public ArrayList<AppNotification> loadUserNotifications(int offset, String userID) {
		Log.d("Spotlight Log: ", TAG + "> loadUserNotifications");

		ArrayList<AppNotification> notifications = new ArrayList<AppNotification>();

		Cursor cursor = null;

		synchronized (lock) {
			try {
				openDatabase();

				String query = "SELECT * FROM notifications";
				// The user id is bound as a parameter, not concatenated into the query. A null
				// userID cannot be bound; the call then fails inside the try and an empty list is
				// returned.
				query += " WHERE user_Id=?";
				// Filtering is on the sender column user_Id, not ownerID.
				query += " ORDER BY seen ASC,sentDateTime DESC";
				query += " LIMIT ? OFFSET ? ";

				cursor = sqLiteDatabase.rawQuery(query, new String[]{userID, String.valueOf(7), String.valueOf(offset)});
				if (cursor != null) {
					cursor.moveToFirst();
				}

				if (cursor != null) {
					while (!cursor.isAfterLast()) {
						AppNotification notification = new AppNotification();

						boolean seen;
						int iseen = cursor.getInt(cursor.getColumnIndex("seen"));
						if (iseen == 1) {
							seen = true;
						} else {
							seen = false;
						}
						notification.setSeen(seen);
						notification.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
						notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
						notification.setNotificationId(cursor.getLong(cursor.getColumnIndex("_id")));
						notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
						notification.setOwnerID(cursor.getString(cursor.getColumnIndex("ownerID")));
						notification.setUpdatedDate(cursor.getString(cursor.getColumnIndex("updatedDate")));
						notification.setCreatedDate(cursor.getString(cursor.getColumnIndex("createdDate")));
						notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
						notification.setReviewRequest(getReviewRequest(cursor.getString(cursor.getColumnIndex("reviewRequest"))));
						notification.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequest")));
						notification.setUpdateSequenceNumber(cursor.getString(cursor.getColumnIndex("updateSequenceNumber")));
						notification.setReviewID(cursor.getString(cursor.getColumnIndex("NewsID")));
						notification.setReviewText(cursor.getString(cursor.getColumnIndex("reviewText")));
						notification.setReview(getReview(cursor.getString(cursor.getColumnIndex("reviewText"))));
						notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
						notification.setTimeSeen(cursor.getString(cursor.getColumnIndex("seenDateTime")));
						notifications.add(notification);
						cursor.moveToNext();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				} catch (Exception ignored) {
				}
				closeDatabase();
			}
		}

		return notifications;
	}

	/**
	 * Parses a review request from its Json; null if it can't be parsed
	 */
	private ReviewRequest getReviewRequest(String json)
	{
		ReviewRequest reviewRequest = null;
		try
		{
			ObjectMapper mapper = CommonStuff.getObjectMapper();
			// A null column value or JSON that does not match ReviewRequest ends in the catch, so
			// the caller gets null. Failures are printed only, not reported like the load errors.
			reviewRequest = mapper.readValue(json, ReviewRequest.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return reviewRequest;
	}

	/**
	 * Gives review content specific to the presented Json
	 */
	private Review getReview (String json){
		Review review = null;
		try
		{
			ObjectMapper mapper = CommonStuff.getObjectMapper();
			review = mapper.readValue(json, Review.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return review;
	}

    /*
     * Local SQLite access for notifications and categories. Most methods take lock, open the database,
     * do their work and close it again in a finally block, so calls from different threads do not
     * overlap.
     */

    /**
     * Returns one page of the user's notifications, unseen ones first and newest first within each
     * group. The offset counts rows, not pages: offset 14 returns rows 15 to 21. Rows marked
     * deleted are skipped, and so are rows whose deleted column is NULL, because NULL!=1 is not
     * true in SQL. On an exception the rows read so far are returned.
     */
    public ArrayList<NotificationHeader> loadUserNotificationHeaders(final int offset, String userID) {
        Log.d("Spotlight Log: ", TAG + "> loadUserNotifications");
        ArrayList<NotificationHeader> notifications = new ArrayList<>();
        synchronized (lock) {
            Cursor cursor = null;
            try {
                openDatabase();
                String query = "SELECT *";
                query += " FROM " + "notifications";
                query += " WHERE " + "user_Id" + "=?";
                query += " AND " + "deleted!=1";
                query += " ORDER BY " + "seen ASC,sentDateTime DESC";
                query += " LIMIT ? OFFSET ? ";
                // fetches notifications in pages of 7
                cursor = sqLiteDatabase.rawQuery(query, new String[]{userID, String.valueOf(7), String.valueOf(offset)});
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // below does not run and an empty list is returned.
                if (cursor != null)
                    cursor.moveToFirst();
                if (cursor != null) {
                    while (!cursor.isAfterLast()) {
                        NotificationHeader not = new NotificationHeader();
                        // seen is stored as an integer; only 1 counts as seen.
                        int i = cursor.getInt(cursor.getColumnIndex("seen"));
                        not.setSeen(i == 1);
                        // The sender is resolved from user_Id through the buddy cache rather than
                        // read from this row.
                        not.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));

                        not.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
                        not.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));
                        not.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        not.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
                        notifications.add(not);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {

                // The cursor is closed before closeDatabase so it does not outlive its database; a
                // failure while closing it is ignored so the database still gets closed.
                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                catch (Exception e){}

                closeDatabase();
            }
        }
        return notifications;
    }

    /**
     * Hard delete by uniqueID. This does not call openDatabase or closeDatabase, so sqLiteDatabase
     * must already be open. The change notice is sent outside the lock.
     */
    public void deleteNotification(NotificationHeader notification) {

        synchronized (lock) {
            sqLiteDatabase.delete("notifications", "uniqueID" + "=?", new String[]{notification.getUniqueID()});
        }
        // Notify the provider that a deletion has occurred.
        context.getContentResolver().notifyChange(PCCDataContentProvider.NOTIFICATIONS_URI, null);
    }

    /**
     * Soft delete: the row stays, with deleted set to 1 so loadUserNotificationHeaders no longer
     * returns it, and the given sequence number is recorded with the update. Failures are printed
     * and swallowed, and then no change notice is sent.
     */
    public void markAsDeleteNotification(NotificationHeader notification, String userusn) {

        Log.d("Spotlight Log: ", TAG + "> markAsDeleteNotification");

        synchronized (lock) {
            try {
                String sdate = CommonStuff.getDateTimeNow();

                openDatabase();


                ContentValues values = new ContentValues();
                values.put("deleted", 1);
                values.put("seenDateTime", sdate);
                values.put("updatedDate", sdate);
                values.put("updateSequenceNumber", userusn);


                // Now update the notification in the database
                sqLiteDatabase.update("notifications", values, "uniqueID" + " = ?", new String[]{notification.getUniqueID()});

                // Notify the provider that an update has occurred.
                context.getContentResolver().notifyChange(PCCDataContentProvider.NOTIFICATIONS_URI, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Same soft delete as the NotificationHeader overload, keyed by the AppNotification's
     * uniqueID.
     */
    public void markAsDeleteNotification(AppNotification notification, String userusn) {

        Log.d("Spotlight Log: ", TAG + "> markAsDeleteNotification");

        synchronized (lock) {
            try {
                openDatabase();
                String sdate = CommonStuff.getDateTimeNow();


                ContentValues values = new ContentValues();
                values.put("deleted", 1);
                values.put("seenDateTime", sdate);
                values.put("updatedDate", sdate);
                values.put("updateSequenceNumber", userusn);
                // Now update the notification in the database
                sqLiteDatabase.update("notifications", values, "uniqueID" + " = ?", new String[]{notification.getUniqueID()});

                // Notify the provider that an update has occurred.
                context.getContentResolver().notifyChange(PCCDataContentProvider.NOTIFICATIONS_URI, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Same hard delete as the NotificationHeader overload, with the same need for an already open
     * database.
     */
    public void deleteNotification(AppNotification notification) {

        synchronized (lock) {
            sqLiteDatabase.delete("notifications", "uniqueID" + "=?", new String[]{notification.getUniqueID()});
        }
        // Notify the provider that a deletion has occurred.
        context.getContentResolver().notifyChange(PCCDataContentProvider.NOTIFICATIONS_URI, null);
    }

    /**
     * Returns every notification whose NewsID matches. Only seen state, uniqueID, sequence number,
     * seen time and the two review texts are filled in. No match or an error gives an empty list.
     */
    public List<AppNotification> getNotificationForReview(String newsID) {
        Log.d("Spotlight Log: ", TAG + "> getNotificationForReview");
        List<AppNotification> notifications = new ArrayList<AppNotification>();
        synchronized (lock) {
            Cursor cursor = null;

            try {
                openDatabase();

                String query = "SELECT *";
                query += " FROM " + "notifications";
                query += " WHERE " + "NewsID" + "=?";

                cursor = sqLiteDatabase.rawQuery(query, new String[]{newsID});
                if (cursor != null)
                    cursor.moveToFirst();
                if (cursor != null) {
                    while (!cursor.isAfterLast()) {
                        AppNotification not = new AppNotification();
                        int i = cursor.getInt(cursor.getColumnIndex("seen"));
                        not.setSeen(i == 1);
                        not.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));

                        not.setUpdateSequenceNumber(cursor.getString(cursor.getColumnIndex("updateSequenceNumber")));
                        not.setTimeSeen(cursor.getString(cursor.getColumnIndex("seenDateTime")));
                        not.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequest")));
                        not.setReviewText(cursor.getString(cursor.getColumnIndex("reviewText")));
                        notifications.add(not);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {
                try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                }
                catch (Exception e){}


                closeDatabase();

            }
        }

        return notifications;
    }

    /**
     * Returns the notification with this uniqueID, or null when there is no such row or reading
     * fails. Only the first matching row is used.
     */
    public AppNotification loadNotification(String notificationID) {
        Log.d("Spotlight Log: ", TAG + "> loadMyNotifications");
        synchronized (lock) {
            AppNotification notification = null;
            Cursor cursor = null;
            try {
                openDatabase();
                String query = "SELECT *";
                query += " FROM " + "notifications";
                query += " where uniqueID=?";

                cursor = sqLiteDatabase.rawQuery(query, new String[]{notificationID});
                if (cursor != null)
                    cursor.moveToFirst();
                if (cursor != null) {
                    if (!cursor.isAfterLast()) {
                        notification = new AppNotification();
                        int i = cursor.getInt(cursor.getColumnIndex("seen"));
                        notification.setSeen(i == 1);
                        notification.setFrom(PCUserManager.getInstance().getBuddyCache(cursor.getString(cursor.getColumnIndex("user_Id"))));
                        notification.setMessage(cursor.getString(cursor.getColumnIndex("messageText")));
                        notification.setNotificationId(cursor.getLong(cursor.getColumnIndex("_id")));
                        notification.setNotificationType(cursor.getInt(cursor.getColumnIndex("notificationType")));

                        notification.setOwnerID(cursor.getString(cursor.getColumnIndex("ownerID")));
                        notification.setUpdatedDate(cursor.getString(cursor.getColumnIndex("updatedDate")));
                        notification.setCreatedDate(cursor.getString(cursor.getColumnIndex("createdDate")));
                        notification.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        notification.setUpdateSequenceNumber(cursor.getString(cursor.getColumnIndex("updateSequenceNumber")));

                        // The NewsID column holds the review id; saveNotification writes
                        // getReviewID() into it.
                        notification.setReviewID(cursor.getString(cursor.getColumnIndex("NewsID")));
                        notification.setReviewText(cursor.getString(cursor.getColumnIndex("reviewText")));
                        // reviewText is kept both as raw text and as the result of getReview;
                        // reviewRequest below is handled the same way.
                        notification.setReview(getReview(cursor.getString(cursor.getColumnIndex("reviewText"))));
                        notification.setTimeSent(cursor.getString(cursor.getColumnIndex("sentDateTime")));
                        notification.setTimeSeen(cursor.getString(cursor.getColumnIndex("seenDateTime")));
                        notification.setReviewRequest(getReviewRequest(cursor.getString(cursor.getColumnIndex("reviewRequest"))));
                        notification.setReviewRequestText(cursor.getString(cursor.getColumnIndex("reviewRequest")));

                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {

                try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                }
                catch (Exception e){}

                closeDatabase();
            }
            return notification;
        }
    }


    /**
     * Inserts or updates the row with this uniqueID. getFrom() must not be null; otherwise the
     * exception is printed and nothing is written.
     */
    public void saveNotification(AppNotification notification) {
        Log.d("Spotlight Log: ", TAG + "> saveNotification");

        synchronized (lock) {
            try {
                openDatabase();


                String sdate = CommonStuff.getDateTimeNow();
                ContentValues values = new ContentValues();
                values.put("fromName", notification.getFrom().getName());
                values.put("user_Id", notification.getFrom().id);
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


                // This nested call takes lock again, which Java allows because monitors are
                // reentrant, so it does not deadlock.
                if (loadNotification(notification.getUniqueID()) != null) {
                    // updatedDate is set only on update and createdDate only on insert, so an
                    // update keeps the original createdDate.
                    values.put("updatedDate", sdate);
                    // Now update the notification into the database
                    sqLiteDatabase.update("notifications", values, "uniqueID" + " = ? ", new String[]{notification.getUniqueID()});
                } else {
                    // insertOrThrow throws on a constraint failure; the catch below prints it and
                    // no change notice is sent.
                    values.put("createdDate", sdate);
                    // Now insert the notification into the database
                    sqLiteDatabase.insertOrThrow("notifications", "_id", values);
                }


                // Notify the provider that a change has occurred.
                context.getContentResolver().notifyChange(PCCDataContentProvider.NOTIFICATIONS_URI, null);


            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Marks every row with seen = 0 as seen, for all users, stamping the same time and sequence
     * number on each. Rows whose seen is NULL are not matched.
     */
    public void saveAllUnSeenNotificationsAsSeen(String usn) {
        Log.d("Spotlight Log: ", TAG + "> saveAllUnSeenNotificationsAsSeen");

        synchronized (lock) {
            try {
                openDatabase();

                String sdate = CommonStuff.getDateTimeNow();


                ContentValues values = new ContentValues();
                values.put("seen", 1);
                values.put("seenDateTime", sdate);
                values.put("updatedDate", sdate);
                values.put("updateSequenceNumber", usn);
                // Now update the unseen notifications in the database
                sqLiteDatabase.update("notifications", values, "seen" + " = 0 ", null);

                // Notify the provider that an update has occurred.
                context.getContentResolver().notifyChange(PCCDataContentProvider.NOTIFICATIONS_URI, null);


            } catch (Exception ex) {

                ex.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Returns the distinct titles of the given categories as one comma-separated string.
     * GROUP_CONCAT without GROUP BY yields one row, so when no id matches the result is null
     * rather than the empty string.
     */
    public String getCategoriesNamesList1(List<? extends CategoryBase> requests) {
        Cursor cursor = null;


        String cats = "";

        synchronized (lock) {
            try {

                openDatabase();

                StringBuilder categorieIDs = new StringBuilder();
                List<String> categoryArgs = new ArrayList<>();


                // one bound placeholder per category id
                for (CategoryBase req : requests) {
                    categorieIDs.append("?");
                    categorieIDs.append(",");
                    categoryArgs.add(String.valueOf(req.getCategoryUniqueID()));
                }

                String categoryIDS = "";

                if (categorieIDs.length() > 0) {

                    // Drops the trailing comma: three categories build "?,?,?," and the query gets
                    // "?,?,?".
                    categoryIDS = categorieIDs.substring(0, categorieIDs.length() - 1);
                }

                // DISTINCT lists a shared title once; the order of titles in the result is not
                // defined.
                String query = "SELECT GROUP_CONCAT(DISTINCT title) AS categories ";
                query += " FROM " + "Categories";
                query += " WHERE " + "uniqueID" + " IN (" + categoryIDS + ")";

                Log.d("Spotlight Log: ", query);

                cursor = sqLiteDatabase.rawQuery(query, categoryArgs.toArray(new String[0]));

                if (cursor.moveToFirst()) {


                    cats = cursor.getString(cursor.getColumnIndex("categories"));
                } else {
                    Log.d("Spotlight Log: ", "Category Data for Review is empty!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } finally {

                try {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                catch (Exception e){}

                closeDatabase();
            }
        }

        return cats;
    }

    /**
     * Ids is a comma-separated list; "3,5,9" gives three placeholders. Parts are bound as they
     * are, untrimmed, so "3, 5" looks up " 5". A null Ids fails inside the try and yields an empty
     * list.
     */
    public ArrayList<Category> getCategoriesFromIDs(String Ids) {
        Cursor cursor = null;
        ArrayList<Category> categories = new ArrayList<Category>();

        synchronized (lock) {
            try {

                openDatabase();

                StringBuilder categorieIDs = new StringBuilder();
                List<String> categoryArgs = new ArrayList<>();


                // one bound placeholder per category id
                for (String req : Ids.split(",")) {
                    categorieIDs.append("?");
                    categorieIDs.append(",");
                    categoryArgs.add(req);
                }

                String categoryIDS = "";

                if (categorieIDs.length() > 0) {

                    categoryIDS = categorieIDs.substring(0, categorieIDs.length() - 1);
                }

                String query = "SELECT * ";
                query += " FROM " + "Categories";
                query += " WHERE " + "uniqueID" + " IN (" + categoryIDS + ")";

                Log.d("Spotlight Log: ", query);

                cursor = sqLiteDatabase.rawQuery(query, categoryArgs.toArray(new String[0]));

                if (cursor.moveToFirst()) {
                    do {
                        Category category = new Category();
                        category.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        category.setAlias(cursor.getString(cursor.getColumnIndex("alias")));
                        category.setReviewCount(cursor.getInt(cursor.getColumnIndex("review_count")));
                        category.setUniqueID(cursor.getString(cursor.getColumnIndex("uniqueID")));
                        // Flag columns are integers; only 1 is read as true.
                        int i = cursor.getInt(cursor.getColumnIndex("hasBeenAssignedToPlace"));
                        category.setHasBeenAssignedToPlace(i == 1);

                        String screateddate = cursor.getString(cursor.getColumnIndex("creationDate"));
                        // creationDate and updateDate are stored as strings and parsed with
                        // CommonStuff.parseDateTime.
                        DateTime createddate = CommonStuff.parseDateTime(screateddate);
                        category.setCreatedDate(createddate);

                        String supdateDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                        DateTime updateDate = CommonStuff.parseDateTime(supdateDate);
                        category.setUpdatedDate(updateDate);

                        category.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));

                        category.setParent_category_uniqueID(cursor.getString(cursor.getColumnIndex("parent_category_id")));
                        category.setYp_id(cursor.getString(cursor.getColumnIndex("ypID")));
                        category.setUrl(cursor.getString(cursor.getColumnIndex("url")));

                        i = cursor.getInt(cursor.getColumnIndex("isLocalized"));
                        category.setIsLocalized(i == 1);
                        category.setQuick_expore_search_type(cursor.getInt(cursor.getColumnIndex("quickExploreID")));
                        category.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                        i = cursor.getInt(cursor.getColumnIndex("active"));
                        category.setActive(i == 1);
                        categories.add(category);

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
                }
                catch (Exception e){}

                closeDatabase();
            }
        }

        return categories;
    }


    /**
     * Builds one bound "?" per input id and asks SQLite for the distinct titles joined into one
     * string. If ids repeat or several ids share a title, each title appears once. Order inside
     * the joined string is not set by the query.
     */
    public String getCategoriesNamesList(
            List<CategoryReview> categoryReviews) {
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
                for (CategoryReview categoryReview : categoryReviews) {
                    // one bound placeholder per category id
                    sb.append("?");
                    sb.append(",");
                    args.add(String.valueOf(categoryReview.getCategory_uniqueid()));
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

    private static RuntimeException rethrow$(Throwable t) {
        if (t instanceof RuntimeException) return (RuntimeException) t;
        if (t instanceof Error) throw (Error) t;
        return new RuntimeException(t);
    }
}
