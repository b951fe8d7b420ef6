package com.ralvenia.spotlight.jalise.syncadapter.providers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.ReviewView;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategory;
import com.ralvenia.spotlight.jalise.models.SubjectMatterView;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.LoginResponse;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PCCDataContentProvider extends ContentProvider {

    private static final String TAG = PCCDataContentProvider.class
            .getSimpleName();
    Context mContext;
    ServerFunctionality service = null;
    HashMap<String, User> buddies = new HashMap<String, User>();
    private SQLiteDatabase sqLiteDatabase;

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
                public void failure(RetrofitError volleyError) {
                    Log.e("Spotlight Log: ", TAG + "> lookup> failed " + volleyError.getMessage());
                    Crashlytics.logException(volleyError);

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
        SubjectMatterView categorySM = null;
        List<SubjectMatterView> list = new ArrayList<SubjectMatterView>();
        try {

            // The comparison is strict, so rows stamped with exactly the stored USN count as
            // already synced.
            String selectQuery = "SELECT * FROM subject_matter_views WHERE updateSequenceNumber >?";
            cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{usn});

            if (cursor.moveToFirst()) {
                do {
                    categorySM = new SubjectMatterView();
                    categorySM.setUniqueID(cursor.getString(cursor
                            .getColumnIndex("uniqueID")));

                    categorySM.setSubject_matter_uniqueid(cursor.getString(cursor
                            .getColumnIndex("subject_matter_Id")));

                    String createdDate = cursor.getString(cursor
                            .getColumnIndex("commentDate"));
                    String updatedDate = cursor.getString(cursor
                            .getColumnIndex("updateDate"));


                    categorySM.setCreatedDate(CommonStuff
                            .parseDateTime(createdDate));
                    categorySM.setUpdatedDate(CommonStuff
                            .parseDateTime(updatedDate));
                    categorySM.setUpdateSequenceNumber(cursor.getInt(cursor
                            .getColumnIndex("updateSequenceNumber")));


                    // Adding view to list
                    list.add(categorySM);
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
                        public void success(ServerResponse<ReviewView> friendGroup,
                                Response response) {
                            Log.d("Spotlight Log: ", TAG
                                    + "> saveReviewViewsRemote> inserted successfully");
                            // Runs asynchronously after syncSubjectMatterViews has returned. The
                            // failure path stores no USN.
                            saveViewUSN(usn);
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
}
