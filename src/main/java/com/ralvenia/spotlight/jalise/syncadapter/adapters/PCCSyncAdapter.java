package com.ralvenia.spotlight.jalise.syncadapter.adapters;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.ralvenia.spotlight.jalise.syncadapter.SyncService;

/**
 * Sync adapter of the app's provider (com.ralvenia.spotlight.jalise.provider). SyncService hands
 * out its binder; each sync the system runs for the account goes through SyncService.performSync,
 * which passes the extras (SYNC_TYPE, "initialize") on to SyncUtils.callProviderMethod. A sync that
 * Android starts itself (Settings' "Sync now", a periodic sync) has no SYNC_TYPE and runs the full
 * sync (999).
 */
public class PCCSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = PCCSyncAdapter.class.getSimpleName();

    public PCCSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        Log.d("Spotlight Log: ", TAG + "> onPerformSync for " + authority + ". Extras: " + extras);
        if (!extras.containsKey("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE")) {
            extras.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 999);
        }
        // Runs on the adapter's own sync thread, so the blocking server calls are allowed here.
        SyncService.performSync(getContext(), account, extras, syncResult);
    }

    /**
     * Called from SyncService.onDestroy, which then drops the adapter: a sync still running on
     * this adapter's thread is cancelled (its thread interrupted).
     */
    public void destroy() {
        onSyncCanceled();
    }
}
