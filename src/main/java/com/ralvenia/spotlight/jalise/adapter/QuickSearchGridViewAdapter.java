/*
 * Fills a grid of quick-search cells, each an optional icon and a long name, sized so that all
 * rows fit the space left on screen. The constructor works out that available height once from
 * resource dimensions and the screen. setExploreQuickSearches stores the list and divides the
 * height among rows of three. getView applies that height to newly inflated cells and binds icon
 * and text, reusing views through a holder kept in the view tag.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.ExploreQuickSearch;
import com.ralvenia.spotlight.jalise.utils.ColorizedDrawable;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuickSearchGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<ExploreQuickSearch> exploreQuickSearches;
    private int cellHeight;
    final Resources resources;
    int paddingTop;
    int tabBarHeight;
    private int gridAvailableHeight;

  public QuickSearchGridViewAdapter(Activity mainActivity) {
    this.context = mainActivity;
    this.resources = mainActivity.getResources();
    this.paddingTop = resources.getDimensionPixelSize(R.dimen.homepage_top_picks_padding_top_labelled);
    this.tabBarHeight = resources.getDimensionPixelSize(R.dimen.main_tab_bar_height);
    int intentBarHeight = resources.getDimensionPixelSize(R.dimen.homepage_intent_bar_height_labelled);

    // Height left for the grid: the y of the point from screenWidthPoints, minus the status bar,
    // intent bar, top padding and tab bar.
    this.gridAvailableHeight = CommonStuff.screenWidthPoints(this.context).y - CommonStuff.getStatusBarHeight(this.context) - intentBarHeight - paddingTop - tabBarHeight;
  }

  @Override
    public int getCount() {
        return exploreQuickSearches != null ? exploreQuickSearches.size() : 0;
    }

    @Override
    public ExploreQuickSearch getItem(int position) {
        return exploreQuickSearches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setExploreQuickSearches(List<ExploreQuickSearch> exploreQuickSearchList) {
        this.exploreQuickSearches = exploreQuickSearchList;

        // Rows are three cells wide, so 7 searches give ceil(7 / 3.0) = 3 rows and each cell gets
        // a third of the available height.
        this.cellHeight = (int) (this.gridAvailableHeight / Math.ceil(this.exploreQuickSearches.size() / 3d));
    }

    /**
     * Caches the two child views so that recycled cells skip findViewById; it is stored as the
     * cell's tag.
     */
    class ViewHolder {
        ImageView imageView;
        TextView textView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_quick_search, parent, false);

            // The height is set only when a cell is inflated; recycled cells keep the height they
            // were created with.
            final ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.height = cellHeight;
            convertView.requestLayout();

            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.ivIcon);
            holder.textView = (TextView) convertView.findViewById(R.id.tvName);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ExploreQuickSearch quickSearch = getItem(position);
        final int color = quickSearch.getColor() != 0 ? quickSearch.getColor() : 0;

        // Cancels any pending Picasso load for a recycled ImageView, so an older image cannot land
        // on this cell later.
        Picasso.with(context).cancelRequest(holder.imageView);
        // A zero icon clears the image; a non-zero color tints the icon through ColorizedDrawable;
        // otherwise Picasso loads the icon resource untinted.
        if (quickSearch.getIcon() != 0) {
            if (color != 0) {
                Drawable drawable = ColorizedDrawable.forIdStateList(quickSearch.getIcon(), quickSearch.getColor());
                holder.imageView.setImageDrawable(drawable);
            } else {
                Picasso.with(context).load(quickSearch.getIcon()).into(holder.imageView);
            }
        } else {
            holder.imageView.setImageDrawable(null);
        }

        holder.textView.setText(quickSearch.getLongName());
        // The tag is set on every bind, so the recycling branch above always finds a holder.
        convertView.setTag(holder);

        return convertView;
    }

}
