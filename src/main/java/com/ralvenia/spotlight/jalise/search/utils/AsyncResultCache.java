/*
 * Caches the result of convert per list position in two tiers: a cache filled on demand on the
 * calling thread, and a full set computed by an AsyncTask in preload. Once the background load
 * finishes and sets loaded, getOrLoad reads only the preloaded values. clearCache empties the
 * on-demand cache, cancels any running load and turns loaded off until the next preload completes.
 */
package com.ralvenia.spotlight.jalise.search.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.ralvenia.spotlight.jalise.PCCApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class AsyncResultCache<From, To> {
    private final SparseArray<To> cache = new SparseArray<To>();
    private SparseArray<To> computedValues;
    private boolean loaded = false;

    private AsyncTask<List<From>, Void, Void> loadTask;

    public To getOrLoad(int position, Context context, From input) {
        if (loaded) {
            // Once loaded, a position beyond the preloaded list returns null, because
            // SparseArray.get returns null for missing keys.
            return computedValues.get(position);
        } else if (cache.indexOfKey(position) < 0) {
            To computed = convert(context, input);
            // Each position is converted at most once until clearCache runs.
            cache.append(position, computed);
            return computed;
        } else {
            return cache.get(position);
        }
    }

    public abstract To convert(Context context, From object);

    public void clearCache() {
        cache.clear();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loaded = false;
    }

    public void preload(List<From> objects) {
        loadTask = new AsyncTask<List<From>, Void, Void>() {
            @Override protected Void doInBackground(List<From>... objects) {
                List<From> list = objects[0];
                // Conversion in the background uses the application instance as its Context, not
                // the caller's.
                computedValues = new SparseArray<>(list.size());
                PCCApplication application = PCCApplication.getInstance();

                for (int index = 0, size = list.size(); index < size; index += 1) {
                    computedValues.append(index, convert(application, list.get(index)));
                }

                return null;
            }

            @Override protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after the loop, so getOrLoad switches to computedValues
                // only when all positions are filled.
                loaded = true;
            }
        };
        // A copy is passed, so later changes to the caller's list do not affect the background
        // loop.
        loadTask.execute(new ArrayList<From>(objects));
    }
}
