package com.ralvenia.spotlight.jalise.syncadapter.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.Like;
import com.ralvenia.spotlight.jalise.models.SubjectMatterLike;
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

public class PCCDataContentProvider extends ContentProvider {

    private static final String TAG = PCCDataContentProvider.class.getSimpleName();


    public static Uri LIKES_URI = Uri.withAppendedPath(CONTENT_URI,"likes");


    private SQLiteDatabase sqLiteDatabase;

    ServerFunctionality service=null;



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
                public void success(ServerResponse<Like> friendGroup, Response response) {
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


            this.update(LIKES_URI, newData, "uniqueID=?", new String[]{like.getUniqueID()});
        } else {
            this.insert(LIKES_URI, newData);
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
                public void success(ServerResponse<SubjectMatterLike> friendGroup, Response response) {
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




}
