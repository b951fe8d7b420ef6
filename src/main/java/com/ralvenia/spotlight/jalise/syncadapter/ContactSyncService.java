package com.ralvenia.spotlight.jalise.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralvenia.spotlight.jalise.syncadapter.adapters.ContactSyncAdapter;

/**
 * Service the system binds for contacts sync (authority com.android.contacts) of the app's account.
 * It builds the ContactSyncAdapter once and returns its IBinder.
 */
public class ContactSyncService extends Service {

    private static final Object lock = new Object();
    private static ContactSyncAdapter adapter = null;

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (adapter == null) {
                adapter = new ContactSyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return adapter.getSyncAdapterBinder();
    }
}
