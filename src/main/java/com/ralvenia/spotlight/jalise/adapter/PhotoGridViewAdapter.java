/*
 * Binds a cursor of photo reviews to grid cells. Each cell's image URL is built from the row's
 * uniqueID, and a tap looks that review up in ReviewManager's cache and hands it to the image
 * viewer, but only when the adapter's context is an Activity.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.managers.ReviewManager;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.server.HTTPCode;
import com.ralvenia.spotlight.jalise.ui.widget.AirImageView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

/**
 * Grid cells for photo review snippets: each shows the review's photo, and a tap opens it in the
 * image viewer.
 */
public class PhotoGridViewAdapter extends CursorAdapter {

    public PhotoGridViewAdapter(Context context, Cursor c) {
        // Flags 0 registers no content observer and no auto-requery, so new data shows only when a
        // new cursor is swapped in.
        super(context, c, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The layout's root must be an AirImageView, since bindView casts the whole cell to one.
        return LayoutInflater.from(context).inflate(R.layout.unsub_photo_grid_item, parent, false);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        // The cursor must have a uniqueID column; the same id names both the photo URL and the
        // cached review.
        final String reviewId = cursor.getString(cursor.getColumnIndex("uniqueID"));
        AirImageView imageView = (AirImageView) view;
        imageView.setImageUrl(HTTPCode.getWebSecure() + "/api/reviews/photo/" + reviewId);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up at tap time, not bind time, so the review is whatever the cache holds
                // at that moment.
                Review review = ReviewManager.getInstance().getFromCache(reviewId);
                if (context instanceof Activity) {
                    CommonStuff.openImageViewer((Activity) context, review);
                }
            }
        });
    }
}
