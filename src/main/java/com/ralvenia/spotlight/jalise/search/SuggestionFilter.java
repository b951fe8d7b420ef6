package com.ralvenia.spotlight.jalise.search;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns the text typed into a search field into suggestions. Each filter call starts the request
 * that the subclass builds in makeApiRequest and cancels the one still running for the previous
 * text; answers of a cancelled or replaced request are dropped. The suggestions go to the
 * DataChangedListener on the main thread.
 */
public abstract class SuggestionFilter<T> {
    private static final String TAG = SuggestionFilter.class.getSimpleName();

    /**
     * Gets the suggestions for query; called again each time a further part of them arrives.
     */
    public interface DataChangedListener<T> {
        void onDataChanged(String query, List<T> suggestions);
    }

    private final boolean useCache;
    private final boolean mergeResults;
    private final DataChangedListener<T> listener;
    private final HashMap<String, List<T>> cache = new HashMap<>();

    private MakeApiRequest<T> request;
    private List<T> results = new ArrayList<>();

    /**
     * With useCache the suggestions of a text are kept, so typing it again answers at once (only
     * without mergeResults, whose lists are complete only once every source answered). With
     * mergeResults every answer of a request is added to the earlier ones for the same text
     * (RichTextSuggestionFilter answers once per source); without it an answer replaces them.
     * The term lists are the subclasses' own (the owner of the filter offers recent terms
     * itself); the base class does not use them.
     */
    protected SuggestionFilter(List<CharSequence> recentTerms, ArrayList<CharSequence> prefixes, ArrayList<CharSequence> suffixes,
                               boolean useCache, boolean mergeResults, DataChangedListener<T> listener) {
        this.useCache = useCache;
        this.mergeResults = mergeResults;
        this.listener = listener;
    }

    /**
     * Runs a command that a picked suggestion carries; keys and values are the subclass's own.
     */
    protected abstract void executeCommand(Context context, HashMap<String, Object> command);

    /**
     * Builds, without starting it, the request for query near location; it reports to callback.
     */
    protected abstract MakeApiRequest<T> makeApiRequest(String query, MakeApiRequest.RequestResultListener<List<T>> callback,
                                                        Location location, String suggestionType);

    /**
     * Looks up suggestions for text (trimmed; null counts as empty) near location.
     */
    public void filter(CharSequence text, Location location) {
        cancel();
        String query = text == null ? "" : text.toString().trim();
        results = new ArrayList<>();
        if (useCache && cache.containsKey(query)) {
            listener.onDataChanged(query, new ArrayList<>(cache.get(query)));
            return;
        }
        request = makeApiRequest(query, callback, location, MakeApiRequest.RequestType.SEARCH_SUGGESTION.name());
        request.execute(query);
    }

    /**
     * Stops the running request, if any; its answers are no longer delivered.
     */
    public void cancel() {
        if (request != null) {
            request.cancel(true);
            request = null;
        }
    }

    private final MakeApiRequest.RequestResultListener<List<T>> callback = new MakeApiRequest.RequestResultListener<List<T>>() {
        @Override
        public void onSuccess(MakeApiRequest<?> apiRequest, List<T> result) {
            if (apiRequest != request) {
                return;
            }
            if (!mergeResults) {
                results = new ArrayList<>();
            }
            if (result != null) {
                results.addAll(result);
            }
            // A merged list may still lack the answers of sources that a newer text cut off.
            if (useCache && !mergeResults) {
                cache.put(apiRequest.getSearchText(), results);
            }
            listener.onDataChanged(apiRequest.getSearchText(), new ArrayList<>(results));
        }

        @Override
        public void onError(MakeApiRequest<?> apiRequest, Exception e) {
            Log.e(TAG, "suggestions failed for " + apiRequest.getSearchText(), e);
        }
    };
}
