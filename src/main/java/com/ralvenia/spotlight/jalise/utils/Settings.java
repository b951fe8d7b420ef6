package com.ralvenia.spotlight.jalise.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.User;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Settings keeps its values in static fields loaded from the default shared preferences.
 * createInstance must run before any static setter, because they all write through
 * mSharedPreferences and throw a NullPointerException while it is still null.
 */
public class Settings implements SharedPreferences.OnSharedPreferenceChangeListener {
    // Singleton instance
    private static Settings mInstance = null;
    private static Context mOwner = null;

    // Storage for settings
    private static SharedPreferences mSharedPreferences = null;

    private static int versionCode = 0;
    private static String versionName = null;
    private static String packageName = null;
    private static boolean debuggable = false;
    private static boolean appVariantPro = false;

    //Begin Data
    private static final String currentUserKey = "currentUser";
    private static final String secureTokenKey = "secureTokenKey";
    private static final String fbLoginTokenKey = "fbLoginToken";
    private static final String serverKey = "serverKey";
    private static final String fbAutoPostTimeKey = "fbAutoPostTimeKey";
    private static final String fbAutoPostKey = "fbAutoPostKey";
    private static final String fbPublishKey = "fbPublishKey";
    private static final String fbConnectedKey = "fbConnectedKey";
    private static final String fbAccessTokenRefreshNeededKey = "fbAccessTokenRefreshNeededKey";
    private static final String hasdonefuluploadKey = "hasdonefulupload";
    private static final String gcm_Key = "gcmKey";
    private ArrayList<Handler> mObservers;

    private static String fbLoginToken = null;
    private static long fbAccessTokenExpiry = 0L;
    private static int fbAccessTokenRefreshNeeded = 0;
    private static boolean fbAutoPost = false;
    private static long fbAutoPostTime = 0L;
    private static boolean fbConnected = false;
    private static boolean fbPublish = false;
    private static String TAG = Settings.class.getSimpleName();
    private static boolean hasdonefulupload = false;
    //END Data

    /**
     * Creates the Settings object
     *
     * @param context The application context.
     */
    private Settings(Context context) {
// Set the application context
        mOwner = context.getApplicationContext();

// Get the shared preferences
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mOwner);

// Read Android manifest variables
        readManifest(context);

// Get the settings
        getSettingsFromPreferences();

// Register for preference change notifications
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);

// Read the debuggable flag of the application info
        ApplicationInfo appinfo = mOwner.getApplicationInfo();
        debuggable = (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Creates the singleton Settings instance
     *
     * @param context The application context
     */

    public static Settings createInstance(Context context) {
// Only create the object if it doesn't already exist
        if (mInstance == null) {
            // Only the first call builds the instance; later calls ignore their context and return
            // the existing object.
            mInstance = new Settings(context);
        }

// return instance
        return (mInstance);
    }

    public static Settings getInstance() {
// return instance
        return (mInstance);
    }

    public static boolean getSyncShowNotifications() {
        return syncShowNotifications;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setSecureToken(String s) {
        secureToken = s;
//Store in shared
        SharedPreferences.Editor ed = mSharedPreferences.edit();
        ed.putString(secureTokenKey, s);
        ed.commit();
        // commit writes synchronously on the calling thread, so the value is saved before
        // observers are told.
        notifyAllObservers();
    }

    public static boolean hasSecureToken() {
        // The literal string "null" counts as no token, as do null and the empty string, which is
        // what loads when the key is missing.
        if (secureToken == null || secureToken.contentEquals("null") || secureToken.contentEquals("")) {
            return false;
        } else return true;
    }

    public static boolean getFbConnected() {
        return fbConnected;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    }

    private void getSettingsFromPreferencesAccount() {
    }

    public void getSettingsFromPreferences() {
        secureToken = mSharedPreferences.getString(secureTokenKey, "");
        fbLoginToken = mSharedPreferences.getString(fbLoginTokenKey, null);
        String jcurr = mSharedPreferences.getString(currentUserKey, null);
        pendingsynch = mSharedPreferences.getBoolean("pendingsynch", false);
        dummydataputin = mSharedPreferences.getBoolean("DummyDataGen", false);
        // Notifications default to on when the key was never written.
        syncShowNotifications = mSharedPreferences.getBoolean("syncShowNotifications", true);
        hasdonefulupload = mSharedPreferences.getBoolean(hasdonefuluploadKey, false);
        if (jcurr != null) {
            // The stored string is whatever User.toString produced in setCurrentUser, so the two
            // must stay compatible for the user to survive a restart.
            currentUser = User.getFromJson(jcurr);
        } else {
            currentUser = null;
        }
    }

//DUMMY DATA FIELDS

    public static boolean hasDummyDataBeenGenerated() {
        return dummydataputin;
    }

    public static void setDummyDataGenerated() {
        dummydataputin = true;
        SharedPreferences.Editor ed = mSharedPreferences.edit();
        ed.putBoolean("DummyDataGen", dummydataputin);
        ed.commit();
        notifyAllObservers();
    }

    public static void setCurrentUser(User cu) {
        currentUser = cu;
        SharedPreferences.Editor ed = mSharedPreferences.edit();
        // cu must not be null. Unlike the other setters, no observers are notified here.
        ed.putString(currentUserKey, cu.toString());
        ed.commit();
    }

    /**
     * @return The current user for the application
     */
    public static User getCurrentUser() {
        return currentUser;
    }

    /**
     * @return The build variant. True when the build variant is pro, false if free.
     */
    public static boolean isAppVariantPro() {
        return appVariantPro;
    }

    /**
     * @return Whether the app is debuggable.
     */
    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * @return The version name of the app
     */
    public static String getVersionName() {
        return versionName;
    }

    /**
     * @return Whether the user is logged in.
     */
    public static boolean isLoggedIn() {
        return loggedIn;
    }


    private static String token = null;

    /**
     * @return The user's auth token.
     */
    public static String getToken() {

        return token;
    }

    private static String secureToken;

    /**
     * Reads static values from the Android manifest: version code, version name and package name.
     *
     * @param context The Android context to get the manifest settings from.
     */
    private static void readManifest(Context context) {
        // Any failure leaves versionCode at 0 and versionName and packageName at null; nothing is
        // rethrown.
        try {
            versionCode = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode;
            versionName = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
            packageName = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getApplicationContext().getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            //badness
        } catch (NullPointerException e) {
            //something went wrong with the context null, oops.
        }
    }

    /**
     * Notifies all observers that a preference change has occurred.
     */
    private static void notifyAllObservers() {
        // A null detail becomes the message's obj, so handlers cannot tell which setting changed.
        notifyAllObservers(null);
    }

    private static void notifyAllObservers(String s) {
        Settings s2 = Settings.getInstance();
        // Before createInstance there is no instance, and notifications are dropped without error.
        if (s2 != null) {
            s2.notifyObservers(s);
        }
    }

    /**
     * Notifies all observers that a preference change has occurred.
     */
    private void notifyObservers(String detail) {
        synchronized (this) {
            if (mObservers != null) {
                // Pending what=0 messages are removed before the new one is sent, so a burst of
                // changes reaches each handler as one message carrying the latest detail.
                for (Handler handler : mObservers) {
// Remove all messages from the handler
                    handler.removeMessages(0);

// Send it a new message
                    handler.sendMessage(Message.obtain(handler, 0, detail));
                }
            }
        }
    }

    /**
     * Adds an observer for settings changed notifications.
     *
     * @param handler The handler to be sent a message when preferences have changed.
     */
    public void registerObserver(Handler handler) {
        synchronized (this) {
// Create the observer set if needed
            if (mObservers == null) {
                mObservers = new ArrayList<Handler>();
            }

// Add the handler
            mObservers.add(handler);
        }
    }

    /**
     * Removes all observers from the list.
     */
    public void unregisterAllObservers() {
        // A null list is safe: registerObserver recreates it and notifyObservers skips it.
        synchronized (this) {
// Get rid of the observer set
            mObservers = null;
        }
    }

    /**
     * Removes an observer from the set, so it will no longer receive settings changed notifications.
     *
     * @param handler The handler to remove.
     */
    public void unregisterObserver(Handler handler) {
        synchronized (this) {
            if (mObservers != null) {
                // Removes only the first matching entry; a handler registered twice stays
                // registered once.
                mObservers.remove(handler);
            }
        }
    }

    /**
     * This key is the flag read and written by the sync-once methods below; changing its string
     * would lose the stored value on existing installs.
     */
    private static final String PROPERTY_HAS_LOGGED_IN_ATLEAST_ONCE = "loggedInAtLeastOnce";

    public void setHasRunSynchAtleastOnce() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PROPERTY_HAS_LOGGED_IN_ATLEAST_ONCE,true);
        // apply writes asynchronously, but the in-memory preferences change at once, so
        // hasRunSyncAtLeastOnce sees the new value immediately.
        editor.apply();
    }
    public boolean hasRunSyncAtLeastOnce() {
       return mSharedPreferences
                .getBoolean(PROPERTY_HAS_LOGGED_IN_ATLEAST_ONCE, false);
    }

    private static final String PROPERTY_VERIFIED_MOBILE_NUMBER= "verifiedMobileNumber";

    public void storeVerifiedNumber(String value) {
        Log.i(TAG, "Saving phone number");
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PROPERTY_VERIFIED_MOBILE_NUMBER,value);
        editor.apply();
    }
    public String getVerifiedNumber() {
        // A missing number and a stored empty string both come back as "".
        String number = mSharedPreferences.getString(PROPERTY_VERIFIED_MOBILE_NUMBER, "");
        if (TextUtils.isEmpty(number)) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        return number;
    }
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Stores the registration ID and the app versionCode in the application's shared preferences.
     */
    public void storeRegistrationId(String regId) {

        // The version comes from CommonStuff.versionNumber, which GCMRegistrationProcess fills
        // from the package info; getRegistrationId compares against the same field.
        int appVersion = CommonStuff.versionNumber;
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p/>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    public String getRegistrationId() {
        String registrationId = mSharedPreferences.getString(PROPERTY_REG_ID, "");
        if (registrationId == null || "".equals(registrationId)) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = mSharedPreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = CommonStuff.versionNumber;
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }
    private static boolean pendingsynch = false;
    private static boolean dummydataputin = false;
    private static boolean syncShowNotifications = true;

    private static boolean loggedIn = false;
    private static User currentUser;

    public static boolean hasPendingSync() {
        return pendingsynch;
    }

    public static boolean hasDoneFullUpload() {
        return hasdonefulupload;
    }

    public static void setHasPendingSync(boolean newvalue) {
        pendingsynch = newvalue;
        SharedPreferences.Editor ed = mSharedPreferences.edit();
        ed.putBoolean("pendingsynch", pendingsynch);
        ed.commit();
        notifyAllObservers();
    }

    public static void setHasDoneFullUpload(boolean newvalue) {
        hasdonefulupload = newvalue;
        SharedPreferences.Editor ed = mSharedPreferences.edit();
        ed.putBoolean(hasdonefuluploadKey, hasdonefulupload);
        ed.commit();
        notifyAllObservers();
    }

    public static void setSyncShowNotifications(boolean newvalue) {
        syncShowNotifications = newvalue;
        SharedPreferences.Editor ed = mSharedPreferences.edit();
        ed.putBoolean("syncShowNotifications", syncShowNotifications);
        ed.commit();
        notifyAllObservers();
    }

    public interface OnGCMLoadedListener {
        void onGCMProcessFinished(boolean successful, String registrationId);
    }

    //region GOOGLE CLOUD MESSAGING

    public void GCMRegistrationProcess(final OnGCMLoadedListener listner) {
        try {
            // The version fields must be set before getRegistrationId runs, since it compares the
            // stored version against CommonStuff.versionNumber. If the lookup fails they keep
            // their previous values.
            PackageInfo pInfo = mOwner.getPackageManager().getPackageInfo(Settings.getPackageName(), 0);
            CommonStuff.versionName = pInfo.versionName;
            CommonStuff.versionNumber = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String regid = Settings.getInstance().getRegistrationId();

        // Registration runs only when no usable ID is stored; otherwise the listener is never
        // called.
        if (regid == null || "".equals(regid)) {

            // doInBackground makes blocking network calls and sleeps off the main thread;
            // onPostExecute then stores the result and calls the listener on the main thread.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... tosave) {
                    int count = 0;
                    int timeSleep = 1000;
                    String regid = "";
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mOwner);

                    // Up to 10 attempts with a 1000 ms pause after each failure, including the
                    // last, so a complete failure takes at least 10 seconds.
                    while (count < 10) {
                        count++;
                        try {

                            Log.i(Settings.TAG, "Starting GCM Registration Attempt #" + count);

                            regid = gcm.register(mOwner.getString(R.string.gcm_sender_id));
                            // An empty result gets one unregister and a second register within the
                            // same attempt.
                            if (regid == null || "".equals(regid)) {
                                gcm.unregister();
                                regid = gcm.register(mOwner.getString(R.string.gcm_sender_id));
                            }
                            if (regid != null && !"".equals(regid)) {
                                return regid;
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            Log.w("Spotlight Log: ", ex.getMessage());
                        }
                        Log.w(Settings.TAG, "Registration failed.  Retrying in " + timeSleep + " ms.");
                        long sleep = timeSleep;
                        try {
                            Thread.sleep(sleep);
                        } catch (InterruptedException e) {
                        }
                    }

                    // Reached only when every attempt failed; the value is the last one register
                    // returned, or the initial empty string.
                    return regid;
                }

                @Override
                protected void onPostExecute(String reg) {
                    Log.i(Settings.TAG, "Device registration finished.");
                    // The ID is stored even when empty, so after a failed run getRegistrationId
                    // still returns "" and the next call registers again.
                    Settings.getInstance().storeRegistrationId(reg);
                    boolean success = true;
                    if (reg == null || "".equals(reg)) {
                        success = false;
                    }
                    listner.onGCMProcessFinished(success, reg);
                }

            }.execute(new Void[0]);

        }
    }

}
