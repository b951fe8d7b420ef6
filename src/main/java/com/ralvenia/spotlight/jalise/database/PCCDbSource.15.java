package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.CallSMSLog;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.UserContact;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Saves and reads contacts, call/SMS logs and review requests in the local SQLite database.
 */
public class PCCDbSource {

    
    /**
     * The handle is opened and closed around each operation by openDatabase and closeDatabase, so
     * it is meant to be used only between those calls.
     */
    private SQLiteDatabase sqLiteDatabase;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Guards the open, query, close sequence in the methods that synchronize on it, so one read
     * cannot close the database while another is still using its cursor.
     */
    private final Object lock;



    /**
     * Inserts the contact, or updates the row with the same contactRawID if one exists. Failures
     * are logged and reported, never thrown, so the caller cannot tell whether the save happened.
     */
    public void saveContact(UserContact uc){
        boolean res = false;

        // Prints local time with milliseconds and a colon-separated UTC offset, so the time part
        // reads like 14:05:09.123+02:00. Readers pass this string to CommonStuff.parseDateTime.
        DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");

        ContentValues cvLeadCritItem = new ContentValues();
        cvLeadCritItem.put("contactRawID", uc.getContactRawID());
        cvLeadCritItem.put("names", uc.getContactname());
        cvLeadCritItem.put("number", uc.getPhonenumber());
        cvLeadCritItem.put("type", uc.getPhonetype());
        cvLeadCritItem.put("other_user_id", uc.getOther_user_id());
        cvLeadCritItem.put("subject_matter_user_id", uc.getSubject_matter_user_id());
        cvLeadCritItem.put("usn", uc.getUpdateSequenceNumber());
        // The stored date is always the moment of saving, on update as well as insert. Any date
        // held by the contact object is not written.
        cvLeadCritItem.put("modificationDate", dtf.print(DateTime.now()));


        try {
            //open database
            openDatabase();
            //insert or update
            if(isContactAlreadyInDB(uc)){
                // Matches on contactRawID alone, so every row with that id is overwritten.
                long update = sqLiteDatabase.update("contacts", cvLeadCritItem, "contactRawID=?", new String[]{uc.getContactRawID()});
                res = update > -1;
            }
            else{
                // insertOrThrow throws on failure instead of returning -1, so a failed insert
                // lands in the catch below.
                long insert = sqLiteDatabase.insertOrThrow("contacts", null, cvLeadCritItem);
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

        ContentValues cvLeadCritItem = new ContentValues();
        cvLeadCritItem.put("sourceID", log.getSource_id());
        cvLeadCritItem.put("name", log.getName());
        cvLeadCritItem.put("number", log.getNumber());
        // The Boolean is stored as 1 or 0, which the isCall lookups and the readers' isCall == 1
        // checks rely on.
        cvLeadCritItem.put("isCall", log.getIsCall());
        cvLeadCritItem.put("type", log.getType());
        cvLeadCritItem.put("subject_matter_id", log.getSubject_matter_uniqueID());
        cvLeadCritItem.put("usn", log.getUpdateSequenceNumber());
        // creationDate is reset to the saving time on every save, so an update replaces the time
        // the row was first stored.
        cvLeadCritItem.put("creationDate", dtf.print(DateTime.now()));

        try {
            //open database
            openDatabase();
            //insert or update
            if(isLogAlreadyInDB(log)){
                String query_conditions = "sourceID=? " + " AND " + "isCall=?";
                // The key arguments must be built exactly as in isLogAlreadyInDB, otherwise the
                // update can miss the row that was found there.
                long update = sqLiteDatabase.update("call_sms_log", cvLeadCritItem,query_conditions,new String[]{String.valueOf(log.getSource_id()),String.valueOf(log.getIsCall() ? 1 : 0)});
                res = update > -1;
            }
            else{
                long insert = sqLiteDatabase.insertOrThrow("call_sms_log", null, cvLeadCritItem);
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



}
