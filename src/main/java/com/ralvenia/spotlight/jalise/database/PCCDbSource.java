package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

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
}
