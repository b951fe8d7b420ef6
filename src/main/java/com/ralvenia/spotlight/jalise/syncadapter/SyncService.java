package com.ralvenia.spotlight.jalise.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.OperationCanceledException;
import android.util.Log;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.syncadapter.adapters.PCCSyncAdapter;

import java.io.IOException;

/**
 * Service to handle Account sync. It instantiates the syncadapter
 * and returns its IBinder.
 */

public class SyncService extends Service {
    private static final String TAG = "SyncService";

    private static final Object lock = new Object();
    private static PCCSyncAdapter adapter = null;

    private static final Object sSyncAdapterLock = new Object();

    private final HandlerThread mSyncThread;

    private final Handler mSyncHandler;

    /**
     * Each service instance starts its own HandlerThread, so work posted from onStartCommand runs
     * off the main thread, one task at a time in post order.
     */
    public SyncService() {
    	super();
    	
    	mSyncThread = new HandlerThread("SpotlightSyncThread");
    	mSyncThread.start();
    	mSyncHandler= new Handler(mSyncThread.getLooper());
    	
        mSyncHandler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
    
    /*
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        // The adapter is static and is built only while it is null, so later onCreate calls reuse
        // the existing one; the lock keeps two callers from both building it.
        synchronized (lock) {
            if (adapter == null) {
                adapter = new PCCSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    /**
     * Checks whether the given account is one of the sync accounts
     */
    public static boolean getIsSyncable(Context context, Account account)
        throws IOException, OperationCanceledException {
        // Stays false when no accounts of the app's type exist. The match uses Account.equals, so
        // both name and type must agree.
        boolean isSyncable = false;
        Account[] connectedAccounts = AccountManager.get(context).
                getAccountsByType("com.ralvenia.spotlight.jalise.sync");
        for (Account a : connectedAccounts) {
            if (account.equals(a)) {
                isSyncable = true;
                break;
            }
        }

        return isSyncable;
    }
    
    public static void performSync(Context context, Account account, Bundle extras, SyncResult syncResult) {

		// Only ServerErrorException and IOException become sticky broadcasts here; anything else,
		// including the RuntimeException wrappers from performSyncImpl, reaches the caller.
		try {

			performSyncImpl(context, account, extras, syncResult);

		} catch (ServerErrorException e) {
			// unhandled exception
			Log.e(TAG, "There was an Server error trying to execute a sync call", e);

			// The server case carries the status code and message from the exception. The IO case
			// uses a fixed string resource.
			Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_SPOTLIGHT_UNAVAILABLE");
			intent.putExtra("popupErrorCode",e.getStatusCode());
			intent.putExtra("popupMessage",e.getStatusMessage());

			// saved sticky until another part of the app acknowledges and tries to handle it
			context.sendStickyBroadcast(intent);

		} catch (IOException e) {
			// unhandled exception
			Log.e(TAG, "There was an IO error trying to execute a sync", e);

			Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_NETWORK_UNAVAILABLE");
			intent.putExtra("popupMessage",context.getResources().getString(R.string.status_message_spotlight_unavailable));

			// saved sticky until another part of the app acknowledges and tries to handle it
			context.sendStickyBroadcast(intent);
		}
    }


	private static void performSyncImpl(Context context, Account account, Bundle extras, SyncResult syncResult) throws IOException {

		Log.v(TAG, "Calling sync " + extras);

        // An "initialize" request only sets the account's syncable state and never calls a
        // provider method.
        if (extras.getBoolean("initialize", false)) {
			// Initialize the sync settings if the account has no syncable state yet
			if (account != null && ContentResolver.getIsSyncable(account,
                    "com.ralvenia.spotlight.jalise.sync") < 0) {
				try {
					boolean isSyncable = SyncService.getIsSyncable(context,	account);
					// The state is 1 only when the account is registered under the app's account
					// type, otherwise 0.
					ContentResolver.setIsSyncable(account,	"com.ralvenia.spotlight.jalise.sync", isSyncable ? 1 : 0);
				}
				catch (IOException e) {
					// Wrapped so the failure escapes the IOException handler in performSync
					// instead of producing a network broadcast.
					throw new RuntimeException(e);
				}
				catch (Exception ex) {
					throw new RuntimeException(ex);
				}
	        }
	    }
	    else {
			try {
				// Execute regular callProviderMethod with new connection
				SyncUtils.callProviderMethod(context, extras);
			} catch (Exception e) {
				if (e instanceof ServerErrorException) {
					throw (ServerErrorException) e;
				}
				if (e instanceof IOException) {
					throw (IOException) e;
				}
			}
	    }
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		mSyncHandler.post(new Runnable() {
			@Override
			public void run() {
				// The intent is dereferenced here. Returning START_NOT_STICKY keeps the system
				// from restarting the service with a null intent.
				performSync(SyncService.this, null, intent.getExtras(), new SyncResult());

				// Stop the service so that future messages can use a new thread.
				stopSelf(startId);
			}
		});

	    // If we get killed after returning from here, do not restart
	    return START_NOT_STICKY;
	}
	
	 @Override
	  public void onDestroy() {
		 adapter.destroy();
		 adapter = null;
		 mSyncThread.quit();
	  }

    /*
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
    	// Hands out the binder of the shared adapter built in onCreate.
    	return adapter.getSyncAdapterBinder();
   }

}
