package com.ralvenia.spotlight.jalise.syncadapter.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenia.spotlight.jalise.models.autocomplete.AutocompletePrediction;
import com.ralvenia.spotlight.jalise.models.autocomplete.AutocompleteTerm;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.List;

/**
 * Search suggestions for addresses, answered by the server's place search. A query URI ends in
 * address/&lt;text&gt;, optionally followed by a NUL and "lat,lng" of the user, which the server
 * uses to rank nearby places first. Each place is one row: its first term as the title, the rest
 * of its description as the second line, its place id as the intent data.
 */
public class PlacesSearchSuggestionProvider extends ContentProvider {
    private static final String TAG = PlacesSearchSuggestionProvider.class.getSimpleName();

    public static final String[] SEARCH_SUGGEST_COLUMNS_ADDRESS = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_TEXT_2,
            SearchManager.SUGGEST_COLUMN_QUERY,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA
    };

    private ServerFunctionality service;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Runs on the caller's thread (a loader's worker thread) and blocks on the server. A failed
     * call or an empty text gives an empty cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(SEARCH_SUGGEST_COLUMNS_ADDRESS);
        // The text is appended encoded and read from the whole decoded path: a "/" in it
        // stays part of the text.
        String path = uri.getPath();
        if (path == null || !path.startsWith("/address/")) {
            return cursor;
        }
        String query = path.substring("/address/".length());
        double lat = Double.NaN, lng = Double.NaN;
        int nul = query.indexOf('\0');
        if (nul >= 0) {
            String[] latLng = query.substring(nul + 1).split(",");
            query = query.substring(0, nul);
            try {
                lat = Double.parseDouble(latLng[0]);
                lng = Double.parseDouble(latLng[1]);
            } catch (RuntimeException e) {
                lat = lng = Double.NaN;
            }
        }
        if (TextUtils.isEmpty(query.trim())) {
            return cursor;
        }
        try {
            if (service == null) {
                service = CommonStuff.startServerInterface();
            }
            List<AutocompletePrediction> predictions = service.searchForLocations(query, lat, lng);
            if (predictions != null) {
                long id = 0;
                for (AutocompletePrediction prediction : predictions) {
                    String description = prediction.getDescription();
                    String title = description, text2 = null;
                    List<AutocompleteTerm> terms = prediction.getTerms();
                    if (terms != null && terms.size() > 1 && description != null) {
                        title = terms.get(0).getValue();
                        text2 = description.substring(Math.min(terms.get(1).getOffset(), description.length()));
                    }
                    cursor.addRow(new Object[]{id++, title, text2, description, prediction.getPlaceId()});
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "place search failed", e);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return SearchManager.SUGGEST_MIME_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Place suggestions are read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Place suggestions are read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Place suggestions are read-only");
    }
}
