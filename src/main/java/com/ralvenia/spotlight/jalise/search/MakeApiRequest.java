/*
 * Base class for suggestion requests that deliver a List<T> to a RequestResultListener. Subclasses
 * implement requestForResults to start the work and cancelAll, from AsyncQueryCancel, to stop it.
 * execute passes requestForResults an internal ResultListener, which attaches this request to each
 * onSuccess or onError before forwarding it to the caller's callback. The constructor captures the
 * search text, the location and its coordinates, and the application context.
 */
package com.ralvenia.spotlight.jalise.search;

import android.content.Context;
import android.location.Location;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.utils.AsyncQueryCancel;

import java.util.List;

public abstract class MakeApiRequest<T> implements AsyncQueryCancel {
    /**
     * A shared location whose latitude and longitude are both NaN, created once in the static
     * block.
     */
    public static Location noLocation;

    static {
        noLocation = new Location("no_location");
        noLocation.setLatitude(Double.NaN);
        noLocation.setLongitude(Double.NaN);
    }

    protected final double latitude;
    protected final double longitude;
    protected String query;
    protected String searchText;
    protected Location location;
    protected Exception mException;
    protected String prefix, suffix;
    protected String hint;
    private Context mContext;
    private RequestResultListener<List<T>> mCallback;
    private boolean mIsFinished;
    /**
     * Adds this request to each result before passing it to mCallback. Results are dropped when
     * mCallback is null.
     */
    private ResultListener<List<T>> resultListener = new ResultListener<List<T>>() {

        @Override
        public void onSuccess(List<T> result) {
            if (mCallback != null)
                mCallback.onSuccess(MakeApiRequest.this, result);
        }

        @Override
        public void onError(Exception exception) {
            if (mCallback != null)
                mCallback.onError(MakeApiRequest.this, exception);
        }
    };

    protected MakeApiRequest(RequestResultListener<List<T>> callback, Location location, String searchText) {
        // A null location leaves both coordinates NaN, the same values noLocation holds.
        latitude = location != null ? location.getLatitude() : Double.NaN;
        longitude = location != null ? location.getLongitude() : Double.NaN;
        this.location = location;
        this.searchText = searchText;
        mCallback = callback;
        mContext = PCCApplication.getAppContext();
    }

    public String getQuery() {
        return query;
    }

    public String getHint() {
        return hint;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Location getLocation() {
        return location;
    }

    public String getSearchText() {
        return searchText;
    }

    public final void execute(String... strings) {
        requestForResults(resultListener, strings);
    }

    abstract void requestForResults(ResultListener<List<T>> callback, String... query);

    /**
     * Sets the finished flag, then delegates the actual stopping to the subclass's cancelAll.
     */
    public final void cancel(boolean mayInterruptIfRunning) {
        mIsFinished = true;
        cancelAll();
    }

    public enum RequestType {
        SEARCH_SUGGESTION,
        SEARCH_LOCATIONS
    }

    public interface RequestResultListener<T> {
        void onSuccess(MakeApiRequest<?> apiRequest, T result);

        void onError(MakeApiRequest<?> apiRequest, Exception e);
    }

    public interface ResultListener<T> {
        void onSuccess(T result);

        void onError(Exception exception);
    }
}
