package com.ralvenia.spotlight.jalise.syncadapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.recievers.ConnectivityReceiver;
import com.ralvenia.spotlight.jalise.server.UserUnauthorizedException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A background service used to fetch information from the persistent server asynchronously 
 * 
 * This class allows for managing threads and handling of data fetched from network
 *
 */
public class PCCThreadPoolIntentService extends ThreadPoolIntentService {

	private static String TAG = "PCCThreadPoolIntentService";

	/**
	 * Shared by every instance and pool thread. Set true before the provider call and cleared in
	 * the finally block once no other sync is running, so a failed sync still reports that
	 * network activity ended.
	 */
	private static AtomicBoolean mNetworkFetchInProgress = new AtomicBoolean(false);

	/** Number of syncs currently running, guarded by the class lock. */
	private static int mActiveSyncs = 0;

	public static final String SERVICE_IS_BACKGROUND = "PCCThreadPoolIntentService.service.is.background";
	
	/**
	 * The constructor
	 * @param name
	 * @param corePoolSize
	 * @param maximumPoolSize
	 */
	public PCCThreadPoolIntentService(String name, int corePoolSize, int maximumPoolSize) {
		super(name, corePoolSize, maximumPoolSize);
	}

	/**
	 * The constructor
	 */
	public PCCThreadPoolIntentService() {
		super(TAG);
	}

	/**
	 * The constructor
	 * @param name
	 */
	public PCCThreadPoolIntentService(String name) {
		super(name);
	}

	/**
	 * Method to send the forbidden (403) status code to the result receiver
	 * @param resultReceiver
	 */
	private void sendForbiddenStatusCode(ResultReceiver resultReceiver) {
		// 403 goes to the receiver after an IOException or any other exception.
		sendStatusCode(resultReceiver, 403);
	}

	/**
	 * Method to broadcast the current network activity status
	 */
	private void sendNetworkBroadcast() {
		//send out a sticky broadcast which can then be received by any other activity to know that the network activity began/ended
		Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.network_activity_indicator");
		intent.putExtra("com.ralvenia.spotlight.jalise.intent.intent.action.network_activity_indicator", mNetworkFetchInProgress.get());
		// Sticky, so a receiver registered later still gets the last in-progress value.
		sendStickyBroadcast(intent);

	}

	/**
	 * Method to notify that the network is unavailable to sync data
	 */
	private void sendNetworkUnavailableBroadcast(){

		final Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_NETWORK_UNAVAILABLE");
		intent.putExtra( "popupMessage", getApplication().getResources().getString( R.string.status_message_network_unavailable ) );
		getApplication().sendStickyBroadcast( intent );
	}

	/**
	 * Method to notify that the server is unavailable to sync data, with the server's status code
	 */
	private void sendNetworkUnavailableBroadcast( ServerErrorException e ){

		final Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_LINKEDIN_UNAVAILABLE");
		// The message is null when the server body could not be parsed into a ResponseStatus.
		intent.putExtra( "popupErrorCode", ((ServerErrorException)e).getStatusCode() );
		intent.putExtra( "popupMessage", ((ServerErrorException)e).getStatusMessage() );
		getApplication().sendStickyBroadcast( intent );

	}

	/**
	 * Method to send the Not Found (404) status code to the result receiver
	 * 
	 * @param resultReceiver
	 */
	private void sendNotFoundStatusCode(ResultReceiver resultReceiver) {
		// 404 means no usable network connection, sent before any sync is attempted.
		sendStatusCode(resultReceiver, 404);
	}

	/**
	 * Method to notify that a sign out is required
	 */
	private void sendSignOutBroadcast() {

		final Intent intent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_SIGNOUT_REQUIRED");
		PCCThreadPoolIntentService.this.getApplication().sendStickyBroadcast(intent);

	}

	/**
	 * Method to send any status code to the result receiver, if there is one
	 * 
	 * @param resultReceiver
	 */
	private void sendStatusCode(ResultReceiver resultReceiver, int statusCode) {

		// A null receiver is allowed; the status code is then dropped.
		if (resultReceiver != null) {
			resultReceiver.send(statusCode, null);
		}
	}

	/**
	 * Method to handle the network sync requested by the intent
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		//processing within thread pool manager
		if (intent != null) {


			// A missing extra counts as background. Callers must pass false explicitly to get
			// activity broadcasts and status codes.
			final boolean isService = intent.getBooleanExtra(SERVICE_IS_BACKGROUND, true);


			if (isService) {

				// lower the priority of background work
				Thread currentThread = Thread.currentThread();
				int priority = currentThread.getPriority();
				// Only lowers the priority, to 3, below NORM_PRIORITY (5). A thread already below
				// normal keeps its own priority.
				if (priority >= Thread.NORM_PRIORITY) {
					currentThread.setPriority(3);
				}

			}


			// Do sync work.
			final ResultReceiver resultReceiver = intent.getParcelableExtra("com.ralvenia.spotlight.jalise.intent.RESULT_RECEIVER");

			//if network isn't connected then fail gracefully
			if ( !ConnectivityReceiver.hasGoodEnoughNetworkConnection() ) {
				// Returns before the try, so no activity broadcast is sent and the in-progress
				// flag is left untouched.
				sendNotFoundStatusCode(resultReceiver);
				return;
			}

			try {
				Log.d(TAG, "Initializing sync client from PCCThreadPoolIntentService");
				synchronized (PCCThreadPoolIntentService.class) {
					mActiveSyncs++;
				}

				//set atomic boolean to true once the sync is initialized			
				mNetworkFetchInProgress.set(true);					
				if ( !isService )
					sendNetworkBroadcast();

				//run the requested provider method
				SyncUtils.callProviderMethod(this, intent.getExtras());
			} catch (UserUnauthorizedException e) {
				//if user is not authorized then a sign out is requested by broadcast
				Log.e(TAG, "There was an UserUnauthorizedException in PCCThreadPoolIntentService ...");
				// The sign-out broadcast is sent in both modes. Only the status code is limited to
				// foreground requests.
				sendSignOutBroadcast();

				//send the response status
				if ( !isService )
					sendStatusCode(resultReceiver,  e.getStatusCode());

			} catch (ServerErrorException e) {
				//notify that the server is unavailable, with reason
				if ( !isService ) {
					// ServerErrorException extends IOException, so this catch must stay above the
					// IOException catch or the compiler rejects it as already caught.
					Log.e(TAG, "There was an Server error trying to execute a sync call", e);
					sendNetworkUnavailableBroadcast( e );

					//send the failure response with a server code
					sendStatusCode(resultReceiver,  e.getStatusCode());
				}


			} catch (IOException e) {
				//notify that the network is unavailable
				Log.w(TAG, "There was an IOException in PCCThreadPoolIntentService...dying gracefully", e);

				// Only foreground requests get the broadcast, but the 403 below is sent in both
				// modes.
				if ( !isService ) {
					sendNetworkUnavailableBroadcast();
				}

				//send the failure response
				sendForbiddenStatusCode(resultReceiver);

			} catch (Exception e) {
				//any other errors are probably not fatal as in user will still be able to use the app in some form
				//Log and eat this exception
				Log.w(TAG, "There was an Exception in PCCThreadPoolIntentService....dying gracefully");
				
				// Both background and foreground requests get a status code.
				sendForbiddenStatusCode(resultReceiver);

			} finally { 

				//set the atomic boolean to false once the sync has finished	
				synchronized (PCCThreadPoolIntentService.class) {
					mActiveSyncs--;
					mNetworkFetchInProgress.set(mActiveSyncs > 0);
				}

				// Sends the current flag value, false once the last running sync has ended.
				if ( !isService )
					sendNetworkBroadcast();

			}
		}
	}

}
