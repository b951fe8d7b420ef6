/*
 * Extends AsyncTask with chainable execute helpers that run the task on a shared pool of five
 * threads, on a given executor, or on AsyncTask's THREAD_POOL_EXECUTOR; each helper returns the
 * task itself.
 */
package com.ralvenia.spotlight.jalise.utils;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PCCAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /**
     * Shared by every subclass, so at most five of these tasks run at once and the rest queue.
     */
    public static final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);

    public PCCAsyncTask<Params, Progress, Result> executeOnFixedPool(Params... params) {
        return executeWithExecutor(fixedThreadPool, params);
    }

    public PCCAsyncTask<Params, Progress, Result> executeWithExecutor(Executor executor, Params... params) {
        // A null executor falls back to THREAD_POOL_EXECUTOR; as with any AsyncTask, a second
        // execute call throws IllegalStateException.
        executeOnExecutor(executor == null ? THREAD_POOL_EXECUTOR : executor, params);
        return this;
    }

    public PCCAsyncTask<Params, Progress, Result> executeOnDefaultPool(Params... params) {
        return executeWithExecutor(null, params);
    }

}
