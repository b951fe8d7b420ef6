package com.ralvenia.spotlight.jalise.syncadapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.recievers.ConnectivityReceiver;
import com.ralvenia.spotlight.jalise.server.UserUnauthorizedException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Handles the asynchronous execution of multiple service tasks/intents.
 */
public class TaskIntentService extends PCCIntentService {

    private static final String TAG="TaskIntentService";

	public TaskIntentService(String name) {
		super(name);
        // mInstance holds the most recently constructed instance, which is the one stopService
        // stops.
        mInstance = this;
	}

	public TaskIntentService() {
		super("TaskIntentService");
        mInstance = this;
	}

    private static Object mLock = new Object();
    /**
     * Set and cleared only while mLock is held in onHandleIntent.
     */
    private static AtomicBoolean mNetworkFetchInProgress = new AtomicBoolean(false);

    private static TaskIntentService mInstance;


	/**
	 * Schedules a new sync request on PCCThreadPoolIntentService as a
	 * foreground task.
	 *
	 * @param context
	 */
	public static void requestSync(Context context, Bundle extras )
	{
        // A null context falls back to the application context. The extras go to
        // PCCThreadPoolIntentService, not to this class, and are marked as foreground work.
        if (null == context)
            context = PCCApplication.getAppContext();

		Intent scheduledIntent = new Intent()
				.putExtras(extras)
				.setClass(context, PCCThreadPoolIntentService.class);
        scheduledIntent.putExtra("PCCThreadPoolIntentService.service.is.background", false);

        context.startService(scheduledIntent);
	}

    public static void stopService()
    {
        synchronized (mLock) {

            // If we are doing network activity, wait for it to finish before stopping the service.
            if (mNetworkFetchInProgress.get())
            {
                try {
                    Log.e(TAG,"TaskIntentService.stopService.mLock.wait() called");

                    // wait releases mLock, which lets the worker's finally block take it and call
                    // notify.
                    mLock.wait();

                    if (null != mInstance) {
                        mInstance.stopSelf();
                    }
                }
                catch(InterruptedException ex)
                {
                    Log.e(TAG,"TaskIntentService.stopService.mLock.wait() InterruptedException thrown");
                }
            }
            else if (null != mInstance) {
                mInstance.stopSelf();
            }
        }

    }

	

	/**
	 * Worker method that is invoked for each sync request.
	 *
	 * @param intent
	 *            an Intent representing a sync request
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
        ResultReceiver pendingResult = (ResultReceiver) intent.getParcelableExtra("com.ralvenia.spotlight.jalise.intent.RESULT_RECEIVER")
				;

        int syncIntentType = intent.getIntExtra("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE",-1);

		// Without a usable connection the provider is never called. The receiver gets 404 and no
		// broadcast is sent.
		if (!ConnectivityReceiver
				.hasGoodEnoughNetworkConnection())
		{
			if (null != pendingResult) {
                // We notify that we are not connected as an error answer
				pendingResult.send(404, null);
			}
			return;
		}

		// If we have network connectivity, create a connection to the content
		// providers and manage the sync requests
        try
        {
            synchronized (mLock) {
                Log.d(TAG,"Initializing sync client from TaskIntentService");

                // The flag and the sticky indicator are set before the provider call, so listeners
                // see activity for its whole duration.
                mNetworkFetchInProgress.set(true);
                Intent networkIntent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.network_activity_indicator");
                networkIntent.putExtra("com.ralvenia.spotlight.jalise.intent.intent.action.network_activity_indicator",mNetworkFetchInProgress.get());
                sendStickyBroadcast(networkIntent);

                // The provider call runs while mLock is held, so stopService cannot check the flag
                // mid-call.
                SyncUtils.callProviderMethod(this,intent.getExtras());
			}
		}
        catch(UserUnauthorizedException ex)
        {
            Log.e("TaskIntentService","There was an UserUnauthorizedException in TaskIntentService...",ex);

            getApplication().sendStickyBroadcast(new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_SIGNOUT_REQUIRED"));


            if (null != pendingResult)
                pendingResult.send(ex.getStatusCode(),null);

        }
        catch(ServerErrorException ex)
        {
            Log.e("TaskIntentService","There was an Server error trying to execute a sync call",ex);

            Intent intent2 = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_LINKEDIN_UNAVAILABLE");
            intent2.putExtra("popupErrorCode",ex.getStatusCode());
            intent2.putExtra("popupMessage",ex.getStatusMessage());

            // saved sticky until another part of the app acknowledges and tries to handle it
            getApplication().sendStickyBroadcast(intent2);

            if (null != pendingResult)
                pendingResult.send(ex.getStatusCode(),null);

        }
        catch (IOException ex)
		{
            Log.e(TAG,"There was an IO error trying to execute a sync",ex);

            Intent intent2 = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_NETWORK_UNAVAILABLE");
            intent2.putExtra("popupMessage",getApplication().getResources().getString(R.string.status_message_network_unavailable));

            // saved sticky until another part of the app acknowledges and tries to handle it
            getApplication().sendStickyBroadcast(intent2);

            if (null != pendingResult)
    			pendingResult.send(403,null);

            // The finally block still runs after this return.
            return;
		}
        catch (Exception ex)
        {
            Log.w(TAG,"There was an Exception in TaskIntentService...dying gracefully",ex);
            // Swallow exception. We really shouldn't get here unless something went wrong in our application logic
        }
        finally
        {
            synchronized (mLock) {
                // Always cleared, whatever the outcome. notify wakes a single waiting stopService,
                // and the indicator is re-broadcast as false.
                mNetworkFetchInProgress.set(false);
                mLock.notify();

                Intent networkIntent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.network_activity_indicator");
                networkIntent.putExtra("com.ralvenia.spotlight.jalise.intent.intent.action.network_activity_indicator", mNetworkFetchInProgress.get());
                sendStickyBroadcast(networkIntent);
            }
        }

    }
}
