/*
 * Builds search suggestions for a typed query from three sources at once: quick searches and leaf
 * categories held by CategoryManager, and businesses fetched from the server near a given
 * location. makeApiRequest returns a request whose requestForResults starts one background task
 * per source and keeps each in a shared three-slot array so cancelAll can stop them. Each task
 * reports to the same listener on its own, so the listener receives up to three separate lists per
 * query, in whatever order the tasks finish, rather than one merged list.
 */
package com.ralvenia.spotlight.jalise.search;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.ExploreQuickSearch;
import com.ralvenia.spotlight.jalise.models.RichSearchSuggestion;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.PCCAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RichTextSuggestionFilter extends SuggestionFilter<RichSearchSuggestion> {

    /**
     * Server client obtained once per filter instance and reused by every business lookup, which
     * calls it from a background thread.
     */
    private ServerFunctionality service = CommonStuff.startServerInterface();

    public RichTextSuggestionFilter(List<CharSequence> autoCompleteData, ArrayList<CharSequence> recentlySearchedData, ArrayList<CharSequence> definedTerms, boolean hideBusinesses, DataChangedListener<RichSearchSuggestion> dataChangedListener) {
        // The fixed true passed to the base constructor is not a parameter here, so every instance
        // of this filter uses it.
        super(autoCompleteData, recentlySearchedData, definedTerms, hideBusinesses, true, dataChangedListener);

    }

    @Override
    protected void executeCommand(Context context, HashMap<String, Object> searchParams) {


    }

    @Override
    protected MakeApiRequest<RichSearchSuggestion> makeApiRequest(String query, MakeApiRequest.RequestResultListener<List<RichSearchSuggestion>> resultListener,
                                                                  Location location, String returnCode) {
        return new MakeApiRequest<RichSearchSuggestion>(resultListener, location, query) {

            // Quick searches, leaf categories and businesses are looked up in parallel
            PCCAsyncTask[] tasks = new PCCAsyncTask[3];

            @Override
            public void cancelAll() {
                // Slots are filled only by requestForResults, so cancelling before any lookup has
                // started skips every null slot and does nothing.
                for (int i=0; i <tasks.length; i++){
                    if (tasks[i] != null){
                        tasks[i].cancel(true);
                    }

                }
            }


            @Override
            void requestForResults(final ResultListener<List<RichSearchSuggestion>> resultListener, String... query) {

                // Only the first query string is kept on the request; each task receives the whole
                // array but also reads only its first element.
                this.query = query[0];

                tasks[0] = new PCCAsyncTask<String, Void, List<RichSearchSuggestion>>(){

                    @Override
                    protected List<RichSearchSuggestion> doInBackground(String... params) {
                        String lngname = params[0];
                        List<ExploreQuickSearch> cats = CategoryManager.getInstance().getExploreForHome2();
                        ArrayList<RichSearchSuggestion> res = new ArrayList<>();

                        // A null or empty query returns every quick search; otherwise matching is
                        // a case-sensitive prefix test on the long name, so "Caf" keeps "Cafe Bar"
                        // but drops "cafe bar" and "Best Cafe".
                        if (!TextUtils.isEmpty(lngname)) {
                            for (ExploreQuickSearch ex : cats) {
                                if (ex.getLongName().startsWith(lngname)) {
                                    res.add(new RichSearchSuggestion(ex));
                                }
                            }
                        } else {
                            for (ExploreQuickSearch ex : cats) {

                                res.add(new RichSearchSuggestion(ex));

                            }
                        }

                        return res;
                    }

                    @Override
                    protected void onPostExecute(List<RichSearchSuggestion> richSearchSuggestions) {
                        // This list reaches the listener without waiting for the category or
                        // business tasks.
                        resultListener.onSuccess(richSearchSuggestions);
                    }
                };

                tasks[0].execute(query);


                tasks[1] = new PCCAsyncTask<String, Void, List<RichSearchSuggestion>>() {

                    @Override
                    protected List<RichSearchSuggestion> doInBackground(String... params) {
                        String lngname = params[0];
                        List<Category> cats = CategoryManager.getInstance().getAllLeafCategories();
                        ArrayList<RichSearchSuggestion> res = new ArrayList<>();

                        // Unlike the quick searches, an empty query yields no categories, so this
                        // task reports an empty list.
                        if (!TextUtils.isEmpty(lngname)) {
                            for (Category ex : cats) {
                                // Same case-sensitive prefix test as the quick searches, applied
                                // to the category title.
                                if (ex.getTitle().startsWith(lngname)) {
                                    res.add(new RichSearchSuggestion(ex));
                                }
                            }
                        }

                        return res;
                    }

                    @Override
                    protected void onPostExecute(List<RichSearchSuggestion> richSearchSuggestions) {
                        resultListener.onSuccess(richSearchSuggestions);
                    }
                };

                tasks[1].execute(query);

                tasks[2] = new PCCAsyncTask<String, Void, List<RichSearchSuggestion>>() {
                    @Override
                    protected List<RichSearchSuggestion> doInBackground(String... params) {
                        ArrayList<RichSearchSuggestion> res = new ArrayList<>();

                        String param = params[0];
                        // An empty query skips the server call and reports an empty list as
                        // success.
                        if (!TextUtils.isEmpty(param)) {

                            try {
                                // Runs off the main thread using the location given to
                                // makeApiRequest; any exception thrown here or while building
                                // suggestions, including one from a null location, is caught
                                // below.
                                List<SubjectMatterSearchResult> results = service.getBusinessByNAme(param, location.getLatitude(), location.getLongitude());
                                for (SubjectMatterSearchResult result : results) {
                                    res.add(new RichSearchSuggestion(result));
                                }
                            } catch (Exception e) {
                                // On failure the error is kept in mException and is reported
                                // through onError instead of onSuccess.
                                mException = e;
                            }
                        }

                        return res;
                    }

                    @Override
                    protected void onPostExecute(List<RichSearchSuggestion> result) {
                        // On failure only the error is reported, and whatever res had collected is
                        // dropped.
                        if (mException != null) {
                            resultListener.onError(mException);
                            return;
                        }
                        resultListener.onSuccess(result);
                    }
                };


                tasks[2].execute(query);

            }
        };
    }

}
