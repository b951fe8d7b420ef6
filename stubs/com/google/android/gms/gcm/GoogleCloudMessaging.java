// Stand-in for Google Cloud Messaging (com.google.android.gms.gcm.GoogleCloudMessaging), which Maven Central does
// not serve. register() hands out a registration id made from the package name and a random UUID, kept in
// SharedPreferences until unregister(); getMessageType() reads the "message_type" extra of a push intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static final String TAG = "GoogleCloudMessaging";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static GoogleCloudMessaging instance;

    private final Context context;
    private final SharedPreferences prefs;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /** The "message_type" extra of the intent; an intent without one is a plain message. */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    public synchronized String register(String... senderIds) throws IOException {
        String regId = prefs.getString(KEY_REGISTRATION_ID, null);
        if (regId == null) {
            regId = context.getPackageName() + ":" + UUID.randomUUID();
            prefs.edit().putString(KEY_REGISTRATION_ID, regId).apply();
        }
        Log.i(TAG, "register " + Arrays.toString(senderIds) + " -> " + regId);
        return regId;
    }

    public synchronized void unregister() throws IOException {
        Log.i(TAG, "unregister " + prefs.getString(KEY_REGISTRATION_ID, null));
        prefs.edit().remove(KEY_REGISTRATION_ID).apply();
    }
}
