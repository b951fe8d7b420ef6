/*
 * Resolves user records, caching them in an in-memory map keyed by user id in front of
 * PCCDbSource. Lookups try the map, then the database. The listener variant finally asks the
 * server through Retrofit when the network is good enough, handing any fetched user to
 * TaskIntentService for a sync. Saves and full loads run in AsyncTasks that report on the main
 * thread. The cache lookups and the unsynced-user query run on the caller's thread.
 */
package com.ralvenia.spotlight.jalise.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.recievers.ConnectivityReceiver;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PCUserManager {

    private static PCUserManager uniqInstance;
    private static String TAG = PCUserManager.class.getSimpleName();
    /**
     * User cache keyed by user id, filled from database hits and setBuddyCache. Entries are only
     * ever added or replaced.
     */
    private HashMap<String, User> buddies = new HashMap<String, User>();
    private Context context;

    private PCUserManager() {
        context = PCCApplication.getInstance().getApplicationContext();
    }

    public static synchronized PCUserManager getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new PCUserManager();
        }
        return uniqInstance;
    }

    /**
     * Checks memory first, then the database. A database hit is cached, while a miss returns null
     * and is not remembered, so the next call queries again.
     */
    public User getBuddyCache(String userID) {
        User su;
        if (buddies.containsKey(userID)) {
            su = buddies.get(userID);
        } else {
            su = PCCDbSource.getInstance().getUser(userID);
            if (su != null) {
                buddies.put(userID, su);
            } else {
                su = null;
            }
        }
        return su;
    }

    /**
     * Follows the same order as the synchronous lookup, plus a server fallback, and the database
     * read happens on the caller's thread. The listener gets the cached or database user, the
     * first server result, or null for an empty server reply. It is not called when the network
     * check fails or the request fails.
     */
    public void getBuddyCache(final String userID, final OnUserFoundListener listener) {
        if (buddies.containsKey(userID)) {
            listener.onUserFound(buddies.get(userID));
        } else {
            final User su = PCCDbSource.getInstance().getUser(userID);
            if (su != null) {
                buddies.put(userID, su);
                listener.onUserFound(su);
            } else if (ConnectivityReceiver
                    .hasGoodEnoughNetworkConnection()) {
                ServerFunctionality service = CommonStuff
                        .startServerInterface();
                service.getUserByUserID(userID, new Callback<List<User>>() {

                    @Override
                    public void success(List<User> results,
                                        Response response) {
                        User user = null;
                        // insert result in database
                        if (results != null && results.size() > 0) {
                            user = results.get(0);
                            Log.d("Spotlight Log: ", TAG
                                    + "> getReviewForSubject> inserted successfully");
                            Bundle bundle = new Bundle();
                            // The user is parked in PCCCommonCache and only its returned id
                            // travels in the bundle, alongside sync type 6. The fetched user is
                            // not added to buddies here.
                            bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 6);
                            long id = PCCCommonCache.put(user);
                            bundle.putLong("com.ralvenia.spotlight.jalise.intent.NEW_USER", id);
                            TaskIntentService.requestSync(context, bundle);
                            listener.onUserFound(user);
                        } else {
                            listener.onUserFound(user);
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Failures are only reported to Crashlytics and logged.
                        Crashlytics.logException(retrofitError);
                        // Log detailed explanation of error
                        Log.e("Spotlight Log: ", TAG
                                + "> getReviewForSubject> failed "
                                + retrofitError.getMessage());
                    }
                });

            }
        }
    }

    /**
     * Null users are ignored; any existing entry with the same id is replaced.
     */
    public void setBuddyCache(User user) {
        if (user != null) {
            if (buddies.containsKey(user.id)) {
                buddies.remove(user.id);
            }
            buddies.put(user.id, user);
        }
    }

    /**
     * Saves the user, then returns the full user list read after the write, so the listener sees
     * the stored state. The success flag is true whenever onPostExecute runs.
     */
    public void saveToDb(User thisuser, final OnUserSavedListener listener) {
        AsyncTask<User, Void, ArrayList<User>> task = new AsyncTask<User, Void, ArrayList<User>>() {

            @Override
            protected ArrayList<User> doInBackground(User... users) {
                User user = users[0];
                PCCDbSource dbSource = PCCDbSource.getInstance();
                dbSource.saveUser(user);
                return dbSource.getUsers();
            }

            @Override
            protected void onPostExecute(ArrayList<User> val) {
                if (listener != null) {
                    listener.onUsersSaved(!isCancelled(), val);
                }
            }
        };
        task.execute(thisuser);
    }

    /**
     * Loads every user in the background and hands the raw list to a listener that must be
     * non-null.
     */
    private void loadFromDb(final OnUsersLoadedListener listener) {
        AsyncTask<Void, Void, ArrayList> task = new AsyncTask<Void, Void, ArrayList>() {

            @Override
            protected ArrayList doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                return dbSource.getUsers();
            }

            @Override
            protected void onPostExecute(ArrayList val) {
                listener.onUsersLoaded(val);
            }
        };
        task.execute();
    }

    /**
     * Passes SyncManager's current user USN to the database query on the caller's thread.
     */
    public List<User> getUnsycnedUsersList() {
        PCCDbSource dbSource = PCCDbSource.getInstance();
        String usn = SyncManager.getInstance().getUserUSN();
        return dbSource.getUsers(usn);
    }

    public interface OnUsersLoadedListener {
        void onUsersLoaded(List<User> users);

        void onUsersLoaded(SimpleCursorAdapter cursor);
    }

    public interface OnUserSavedListener {
        void onUsersSaved(boolean isSuccessful, List<User> dbUsers);
    }

    public interface OnUserFoundListener {
        void onUserFound(User user);
    }
}
