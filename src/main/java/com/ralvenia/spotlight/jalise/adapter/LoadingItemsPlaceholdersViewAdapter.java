/*
 * Fills a RecyclerView with a fixed number of placeholder rows while real items load, and makes
 * each row pulse in opacity. A single looping alpha animation, built in the constructor, is shared
 * by all rows. Each bind attaches it to the row and restarts it.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.adapter.viewholders.LoadingItemPlaceholderViewHolder;

public class LoadingItemsPlaceholdersViewAdapter extends RecyclerView.Adapter<LoadingItemPlaceholderViewHolder> {
    int fakeItemCount;
    Context context;
    Animation fadeAnimation;

    public LoadingItemsPlaceholdersViewAdapter(Context context, int fakeItemCount) {
        super();
        this.fakeItemCount = fakeItemCount;
        this.context = context;

        // Fades from fully opaque to 30% opacity over 1.5 seconds with easing at both ends;
        // reverse mode then fades back, and infinite repeats keep the pulse going.
        fadeAnimation = new AlphaAnimation(1.0f, 0.3f);
        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeAnimation.setDuration(1500);
        // Run the animation infinitely
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        fadeAnimation.setRepeatCount(Animation.INFINITE);
    }

    protected LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(context);
    }

    @Override
    public LoadingItemPlaceholderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LoadingItemPlaceholderViewHolder(getLayoutInflater().inflate(R.layout.top_picks_loading_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LoadingItemPlaceholderViewHolder holder, int position) {
        // Because every row shares this one animation and each bind restarts it, all visible
        // placeholders pulse in step.
        holder.itemView.setAnimation(fadeAnimation);
        fadeAnimation.start();
    }

    @Override
    public int getItemCount() {
        // The count is fixed at construction; a value of zero shows no placeholders.
        return fakeItemCount;
    }
}
