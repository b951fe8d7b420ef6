package com.ralvenia.spotlight.jalise.syncadapter;

import android.app.IntentService;

/**
 * Base of the app's single-thread services: intents are handled one at a time on the service's
 * worker thread by onHandleIntent, and the service stops when the queue is empty.
 */
public abstract class PCCIntentService extends IntentService {

    public PCCIntentService(String name) {
        super(name);
    }
}
