package com.ralvenia.spotlight.jalise.syncadapter.providers;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.ReviewRequest;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This ContentProvider also runs the two-way sync of subject matters and their phone numbers
 * against the server. sqLiteDatabase must be open before any of these methods is called.
 */
public class PCCDataContentProvider extends ContentProvider {
    private static final String TAG = PCCDataContentProvider.class.getSimpleName();

    private SQLiteDatabase sqLiteDatabase;
    ServerFunctionality service=null;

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
        List<SubjectMatter> returnedFriends = getUnsycnedSubjectMatterList();
        return returnedFriends;
    }
    private ServerResponse<SubjectMatter> getSubjectMattersListFromServer()
    {
        // The server interface is created on first use and then reused by later calls on this
        // provider.
        if (service==null) service = CommonStuff.startServerInterface();
        String usn= getSubjectMatterUSN();

        ServerResponse<SubjectMatter> feed = service.getSubjectMatters(usn);
        return feed;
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
                public void success(ServerResponse<SubjectMatter> friendGroup, Response response) {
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
        List<PhoneNumber> returnedNumbers = getUnsycnedPhoneNumberList();
        return returnedNumbers;
    }

    private ServerResponse<PhoneNumber> getPhoneNumbersListFromServer()
    {
        if (service==null) service = CommonStuff.startServerInterface();
        String usn= getSubjectMatterNumberUSN();
        ServerResponse<PhoneNumber> feed = service.getSubjectMattersNumber(usn);
        return feed;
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
                public void success(ServerResponse<PhoneNumber> friendGroup, Response response) {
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
}
