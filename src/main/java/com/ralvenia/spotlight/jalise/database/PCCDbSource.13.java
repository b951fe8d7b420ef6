package com.ralvenia.spotlight.jalise.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.Comment;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Data-access helper for the local users, comments, likes and subject-matter tables. Each read
 * opens the database, runs one query, maps rows to model objects and closes the database in a
 * finally block. Failures are logged to Crashlytics and never rethrown, so callers always get a
 * result, possibly empty, partial or null.
 */
public class PCCDbSource {
    private SQLiteDatabase sqLiteDatabase;
    private final String TAG = this.getClass().getSimpleName();
    private final Object lock;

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
}
