/*
 * Supplies SuggestionFilter with location autocomplete requests backed by the server interface
 * obtained in the constructor. makeApiRequest builds an anonymous MakeApiRequest. Its
 * requestForResults records the first argument as the query and starts a PCCAsyncTask. That task
 * calls searchForLocations off the main thread and passes the predictions to the given result
 * listener's onSuccess. cancelAll cancels the task most recently started.
 */
package com.ralvenia.spotlight.jalise.search;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.ralvenia.spotlight.jalise.models.autocomplete.AutocompletePrediction;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.PCCAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationSearchSuggestionFilter extends SuggestionFilter<AutocompletePrediction> {

    private ServerFunctionality service;

    public LocationSearchSuggestionFilter(List<CharSequence> recentTerms, ArrayList<CharSequence> prefixes, ArrayList<CharSequence> suffixes, boolean useCache,
                                          SuggestionFilter.DataChangedListener<AutocompletePrediction> listener) {
        super(recentTerms, prefixes, suffixes, useCache, false, listener);
        service = CommonStuff.startServerInterface();
    }

    /**
     * Left empty, so commands passed to this filter have no effect.
     */
    @Override
    protected void executeCommand(Context appContext, HashMap<String, Object> command) {}

    @Override
    protected MakeApiRequest<AutocompletePrediction> makeApiRequest(String token, MakeApiRequest.RequestResultListener<List<AutocompletePrediction>> callback, Location currentLocation, String suggestionType) {
        MakeApiRequest<AutocompletePrediction> request = new MakeApiRequest<AutocompletePrediction>(callback, currentLocation, token) {
            // Holds the latest task so cancelAll can stop it. Each requestForResults call replaces
            // it.
            PCCAsyncTask task = null;

            @Override
            public void cancelAll() {
                if (task != null) {
                    task.cancel(true);
                }
            }

            @Override
            void requestForResults(MakeApiRequest.ResultListener<List<AutocompletePrediction>> callback, String... argument) {
                // Recorded so getQuery reports the searched text. argument must contain at least
                // one element.
                query = argument[0];
                task = new PCCAsyncTask<String, Void, List<AutocompletePrediction>>() {
                    @Override
                    protected List<AutocompletePrediction> doInBackground(String... params) {
                        String query = params[0];
                        if (!TextUtils.isEmpty(query)) {
                            try {
                                // The coordinates come from noLocation, so both latitude and
                                // longitude are NaN.
                                List<AutocompletePrediction> predictions = LocationSearchSuggestionFilter.this.service.searchForLocations(query, MakeApiRequest.noLocation.getLatitude(), MakeApiRequest.noLocation.getLongitude());
                                return predictions;
                            } catch (Exception e) {
                                mException = e;
                            }
                        }
                        // An empty query or a caught exception both produce an empty list.
                        // onPostExecute delivers that list through onSuccess, and the exception
                        // stays in mException.
                        return new ArrayList<AutocompletePrediction>();
                    }

                    @Override
                    protected void onPostExecute(List<AutocompletePrediction> results) {
                        callback.onSuccess(results);
                    }
                };
                task.execute(argument);
            }
        };
        return request;
    }

}
