package com.ralvenia.spotlight.jalise.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Helper class for leveraging a runnable for retries when we wait for the response from scraping the url link.
 */
public class ShareScrapingHandler {
    /**
     * Maximum number of url scraping retries; also the overall timeout in seconds.
     */
    public static int URL_SCRAPING_TIMEOUT_RETRIES = 10;
    /**
     * Delay between polls; multiplied by 1000 for postDelayed, so 1 gives 1000 ms.
     */
    public static int URL_SCRAPING_POLLING_TIME_SECONDS = 1;

    private int mRetries;
    private Handler mHandler;
    private Runnable mScrapingHandler;
    private Runnable mRunnable;

    public ShareScrapingHandler(Runnable runnable) {
        // Posts run on the main thread whatever thread calls startUpdates.
        mHandler = new Handler(Looper.getMainLooper());
        mRetries = 0;
        mRunnable = runnable;
        mScrapingHandler = new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(runnable, URL_SCRAPING_POLLING_TIME_SECONDS * 1000);
            }
        };
    }

    public void startUpdates() {
        synchronized (this) {
            // The first call arms a one-shot Timer that calls stopUpdates after 10 × 1000 = 10,000
            // ms. mRetries is never reset, so each instance arms it only once.
            if (mRetries == 0) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        stopUpdates();
                        timer.cancel();
                    }
                }, URL_SCRAPING_TIMEOUT_RETRIES * 1000);
            }
            mRetries++;
            // With 10 retries, only calls 1 through 9 post; the tenth and later calls only raise
            // the count.
            if (mRetries < URL_SCRAPING_TIMEOUT_RETRIES) {
                mScrapingHandler.run();
            }
        }
    }

    public void stopUpdates() {
        synchronized (this) {
            mHandler.removeCallbacks(mScrapingHandler);
            // The posted callback is the wrapped runnable, so it has to be removed as well
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
