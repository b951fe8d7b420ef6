/*
 * Binds a list of categories to list_item_explore_pivot_panel panels with a title and an optional
 * tinted icon. Each bind sets or clears every icon property, since recycled holders keep the
 * previous panel's state. The tap builds an intent for SubjectMatterListActivity with the category
 * and, when the context is an Activity, the location extra copied from that activity's own intent.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.SubjectMatterListActivity;
import com.ralvenia.spotlight.jalise.models.Category;

import java.util.List;

/**
 * The "Just show me" strip of the explore list: one panel per category, with the category's icon
 * tinted in its color. A tap narrows the list to that category: it opens SubjectMatterListActivity
 * for it at the location the current screen was started with.
 */
public class ExplorePivotPanelRecyclerAdapter extends RecyclerView.Adapter<ExplorePivotPanelRecyclerAdapter.PanelViewHolder> {

    private final Context ctx;
    private final List<Category> categories;

    public static class PanelViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public PanelViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.pivot_panel_icon);
            title = (TextView) itemView.findViewById(R.id.pivot_panel_title);
        }
    }

    /**
     * A null list shows no panels.
     */
    public ExplorePivotPanelRecyclerAdapter(Context context, List<Category> categories) {
        this.ctx = context;
        this.categories = categories;
    }

    @Override
    public PanelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PanelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_explore_pivot_panel, parent, false));
    }

    @Override
    public void onBindViewHolder(PanelViewHolder holder, int position) {
        final Category category = categories.get(position);
        holder.title.setText(category.getTitle());
        // An icon resource of 0 means no icon, so the view is hidden; otherwise it is shown again
        // in case a recycled holder had hidden it.
        if (category.getIconImage() != 0) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(category.getIconImage());
            // The color is a resource id resolved through the context; 0 leaves the icon untinted,
            // and the filter is cleared so a previous panel's tint does not carry over.
            if (category.getColor() != 0) {
                holder.icon.setColorFilter(ctx.getResources().getColor(category.getColor()));
            } else {
                holder.icon.clearColorFilter();
            }
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, SubjectMatterListActivity.class);
                intent.putExtra("com.ralvenia.spotlight.jalise.intent.clickedTag", category);
                // Outside an Activity context no location extra is added.
                if (ctx instanceof Activity) {
                    // Null when the current screen was started without a location, and then passed
                    // on as null.
                    Parcelable location = ((Activity) ctx).getIntent().getParcelableExtra("com.ralvenia.spotlight.jalise.intent.currentGeoLocation");
                    intent.putExtra("com.ralvenia.spotlight.jalise.intent.currentGeoLocation", location);
                }
                ctx.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With a null list the count is 0, so onBindViewHolder never reads it.
        return categories == null ? 0 : categories.size();
    }
}
