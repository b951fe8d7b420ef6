/*
 * Runs a request's background work on a PCCAsyncTask and reports the outcome to a
 * RequestResultListener. execute creates one WebRequestAsyncTask per request on first use and
 * starts it on the fixed pool. The task calls the subclass's doInBackground off the main thread,
 * then forwards the pre-execute, progress and post-execute callbacks to the request unless the
 * task was cancelled. onPostExecute marks the request finished and reports onSuccess or onError,
 * depending on whether a subclass stored an exception in mException. Both cancel and onPostExecute
 * set the finished flag that isCompleted reads across several requests.
 */
package com.ralvenia.spotlight.jalise.search;

import android.content.Context;

import com.ralvenia.spotlight.jalise.utils.PCCAsyncTask;

/** The base Api Request class. Provides scaffolding for actual Api Requests to follow suit. */
public abstract class ApiRequest<Params, Progress, Result> {
    private Context mContext;
    private RequestResultListener<Result> mCallback;
    /**
     * Set by subclasses during background work; a non-null value turns the final callback into
     * onError.
     */
    protected Exception mException;
    private boolean mIsFinished;
    private WebRequestAsyncTask<Params, Progress, Result> mTask;

    protected ApiRequest(Context context, RequestResultListener<Result> callback) {
        mContext = context;
        mCallback = callback;
    }

    /**
     * Returns true only when every non-null request has finished. A null array, an empty array and
     * null entries all count as completed, so isCompleted(a, null) with a finished is true.
     */
    public static boolean isCompleted(ApiRequest<?, ?, ?>... requests) {
        if (requests != null) {
            for (ApiRequest<?, ?, ?> request : requests) {
                if (request != null) {
                    if (!request.mIsFinished) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public final RequestResultListener<Result> getCallback() {
        return mCallback;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * An error takes precedence: a non-null mException goes to the listener's onError. When there
     * is no listener the error is dropped, and onSuccess runs only when mException is null.
     */
    protected void onPostExecute(Result result) {
        mIsFinished = true;
        if (mException == null || getCallback() == null) {
            if (mException == null) {
                onSuccess(result);
            }
        } else {
            getCallback().onError(this, mException);
        }
    }

    protected void onPreExecute() {
    }

    protected void onCancelled() {
    }

    /**
     * The finished flag is set even when no task exists yet, so isCompleted treats a cancelled
     * request as done.
     */
    public final void cancel(boolean mayInterruptIfRunning) {
        mIsFinished = true;
        if (mTask != null) {
            mTask.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Returns this so that creating and executing a request can be chained.
     */
    public final ApiRequest<Params, Progress, Result> execute(Params... params) {
        if (mTask == null) {
            mTask = new WebRequestAsyncTask<>(this);
        }
        mTask.executeOnFixedPool(params);
        return this;
    }

    void onProgressUpdate(Progress... values) {
    }

    protected void onSuccess(Result result) {
        if (getCallback() != null) {
            getCallback().onSuccess(this, result);
        }
    }

    /**
     * Override this to do all the work in the background. The result is delivered to onPostExecute on the main thread.
     */
    abstract Result doInBackground(Params... params);

    public enum RequestType {
        SEARCH_SUGGESTION,
        SEARCH_LOCATIONS
    }

    public interface RequestResultListener<Result> {
        void onSuccess(ApiRequest<?, ?, ?> request, Result result);

        void onError(ApiRequest<?, ?, ?> request, Exception exception);
    }

    /**
     * Bridges PCCAsyncTask to ApiRequest by holding the request and forwarding each lifecycle
     * callback to it.
     */
    private static final class WebRequestAsyncTask<Params, Progress, Result> extends
                                                                             PCCAsyncTask<Params, Progress, Result> {
        ApiRequest<Params, Progress, Result> apiRequest;

        public WebRequestAsyncTask(ApiRequest<Params, Progress, Result> request) {
            apiRequest = request;
        }

        final void publishProgressValues(Progress... values) {
            super.publishProgress(values);
        }

        @Override
        protected Result doInBackground(Params... params) {
            return apiRequest.doInBackground(params);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            apiRequest.onCancelled();
        }

        /**
         * The isCancelled check keeps a request that was cancelled in flight from ever reaching
         * onSuccess or onError.
         */
        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            if (!isCancelled()) {
                apiRequest.onPostExecute(result);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled()) {
                apiRequest.onPreExecute();
            }
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            super.onProgressUpdate(values);
            if (!isCancelled()) {
                apiRequest.onProgressUpdate(values);
            }
        }
    }
}
