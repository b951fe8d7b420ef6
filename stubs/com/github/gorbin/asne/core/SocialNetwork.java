// Stand-in for the social sign-in library's network (com.github.gorbin.asne.core.SocialNetwork), which Maven
// Central does not serve. No sign-in service is contacted: login always succeeds, and the current person comes
// from the app's default SharedPreferences ("standin_social_id", "standin_social_name", "standin_social_email"),
// so a run chooses who signs in. Callbacks are posted to the main thread, as a real sign-in would deliver them.
package com.github.gorbin.asne.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.github.gorbin.asne.core.listener.OnRequestSocialPersonCompleteListener;
import com.github.gorbin.asne.core.persons.SocialPerson;

import java.util.UUID;

public abstract class SocialNetwork {
    private static final String TAG = "SocialNetwork";

    private final int id;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;
    private OnLoginCompleteListener onLoginCompleteListener;
    private OnRequestSocialPersonCompleteListener onRequestCurrentPersonCompleteListener;

    protected SocialNetwork(Fragment fragment, int id) {
        this.context = fragment.getActivity().getApplicationContext();
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setOnLoginCompleteListener(OnLoginCompleteListener listener) {
        onLoginCompleteListener = listener;
    }

    public void setOnRequestCurrentPersonCompleteListener(OnRequestSocialPersonCompleteListener listener) {
        onRequestCurrentPersonCompleteListener = listener;
    }

    public void requestLogin() {
        connected = true;
        Log.i(TAG, "Logged in to network " + id);
        handler.post(() -> {
            if (onLoginCompleteListener != null) {
                onLoginCompleteListener.onLoginSuccess(id);
            }
        });
    }

    public void requestCurrentPerson() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String personId = prefs.getString("standin_social_id", null);
        if (personId == null) {
            // Generated once and kept, so later runs sign in as the same person.
            personId = UUID.randomUUID().toString();
            prefs.edit().putString("standin_social_id", personId).apply();
        }
        final SocialPerson person = new SocialPerson();
        person.id = personId;
        person.name = prefs.getString("standin_social_name", "Test User");
        person.email = prefs.getString("standin_social_email", "test.user@example.com");
        Log.i(TAG, "Current person on network " + id + ": " + person);
        handler.post(() -> {
            if (onRequestCurrentPersonCompleteListener != null) {
                onRequestCurrentPersonCompleteListener.onRequestSocialPersonSuccess(id, person);
            }
        });
    }
}
