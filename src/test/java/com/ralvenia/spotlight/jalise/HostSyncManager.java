package com.ralvenia.spotlight.jalise;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.content.SyncInfo;
import android.content.SyncAdapterType;
import android.content.SyncResult;
import android.content.SyncStatusObserver;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.ralvenia.spotlight.jalise.syncadapter.adapters.ContactSyncAdapter;
import com.ralvenia.spotlight.jalise.syncadapter.adapters.PCCSyncAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's sync manager, which Robolectric leaves out: requested syncs are queued, and runPendingSyncs() runs them
 * through the app's sync adapter for the authority (the contacts one for com.android.contacts) as Android would,
 * telling the sync-status observers when a sync starts and ends. Switching automatic sync on requests a sync, and the
 * sync adapter types are those the installed app declares, as on a device. Work an adapter hands to an AsyncTask runs to
 * its end within the sync, so that the next sync and the test see its result.
 * Registered for every test in robolectric.properties.
 */
@Implements(ContentResolver.class)
public class HostSyncManager extends ShadowContentResolver {

    private static final List<Object[]> pending = Collections.synchronizedList(new ArrayList<>());
    private static final List<SyncStatusObserver> observers = new CopyOnWriteArrayList<>();
    private static final List<SyncInfo> running = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void requestSync(Account account, String authority, Bundle extras) {
        ShadowContentResolver.requestSync(account, authority, extras);
        pending.add(new Object[]{account, authority, extras});
        notifyObservers(ContentResolver.SYNC_OBSERVER_TYPE_PENDING);
    }

    @Implementation
    protected static void setSyncAutomatically(Account account, String authority, boolean sync) {
        boolean was = ShadowContentResolver.getSyncAutomatically(account, authority);
        ShadowContentResolver.setSyncAutomatically(account, authority, sync);
        if (sync && !was) requestSync(account, authority, new Bundle());
    }

    @Implementation
    protected static SyncAdapterType[] getSyncAdapterTypes() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<SyncAdapterType> types = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentServices(new Intent("android.content.SyncAdapter"), PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = info.serviceInfo.loadXmlMetaData(pm, "android.content.SyncAdapter");
            try {
                while (xml.next() != XmlResourceParser.START_TAG) ;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            String ns = "http://schemas.android.com/apk/res/android";
            types.add(new SyncAdapterType(xml.getAttributeValue(ns, "contentAuthority"),
                    xml.getAttributeValue(ns, "accountType"), true, true));
        }
        return types.toArray(new SyncAdapterType[0]);
    }

    @Implementation
    protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
        observers.add(callback);
        return callback;
    }

    @Implementation
    protected static void removeStatusChangeListener(Object handle) {
        observers.remove(handle);
    }

    @Implementation
    protected static List<SyncInfo> getCurrentSyncs() {
        return new ArrayList<>(running);
    }

    /**
     * A new test starts with no queued or running syncs: AppTestSupport.newProcess() calls this (Robolectric runs the
     * resetters of its own shadows only, ShadowContentResolver's among them, not those of shadows registered here).
     */
    public static void reset() {
        pending.clear();
        running.clear();
    }

    /** Runs the queued syncs (and those they request) through the app's sync adapter; returns how many ran. */
    public static int runPendingSyncs() {
        int count = 0;
        while (!pending.isEmpty()) {
            Object[] request = pending.remove(0);
            Account account = (Account) request[0];
            String authority = (String) request[1];
            SyncInfo info = ReflectionHelpers.callConstructor(SyncInfo.class,
                    ReflectionHelpers.ClassParameter.from(int.class, 0),
                    ReflectionHelpers.ClassParameter.from(Account.class, account),
                    ReflectionHelpers.ClassParameter.from(String.class, authority),
                    ReflectionHelpers.ClassParameter.from(long.class, System.currentTimeMillis()));
            running.add(info);
            notifyObservers(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            try {
                Context app = RuntimeEnvironment.getApplication();
                (ContactsContract.AUTHORITY.equals(authority) ? new ContactSyncAdapter(app) : new PCCSyncAdapter(app, true))
                        .onPerformSync(account, (Bundle) request[2], authority, null, new SyncResult());
            } finally {
                ShadowPausedAsyncTask.overrideExecutor(null);
                running.remove(info);
                notifyObservers(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
            }
            count++;
        }
        return count;
    }

    public static List<Bundle> pendingExtras() {
        List<Bundle> extras = new ArrayList<>();
        for (Object[] request : pending) extras.add((Bundle) request[2]);
        return extras;
    }

    private static void notifyObservers(int which) {
        for (SyncStatusObserver observer : observers) observer.onStatusChanged(which);
    }
}
