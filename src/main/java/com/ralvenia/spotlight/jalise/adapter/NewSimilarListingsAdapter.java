/*
 * Shows similar listings in a RecyclerView as large cards. The adapter keeps the list it was given
 * and changes it in place, so that list must be modifiable and is shared with the caller. Each
 * ViewHolder inflates the card layout and passes binding on to ListingCardView.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.adapter.viewholders.BindableViewHolder;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.ui.views.ListingCardView;

import java.util.List;

public class NewSimilarListingsAdapter extends RecyclerView.Adapter<NewSimilarListingsAdapter.ViewHolder> {

    private final List<SubjectMatterSearchResult> listings;

    public NewSimilarListingsAdapter(List<SubjectMatterSearchResult> listings) {
        this.listings = listings;
        // Item ids are not stable, so the RecyclerView cannot match old items to new ones across a
        // full refresh.
        setHasStableIds(false);
    }

    @Override
    public int getItemCount() {
        return listings.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(listings.get(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent);
    }

    /**
     * Clearing runs before copying, so the argument must be a different list from the held one or
     * the result will be empty; every item is then rebound.
     */
    public void setListings(List<SubjectMatterSearchResult> similarListings) {
        this.listings.clear();
        this.listings.addAll(similarListings);
        notifyDataSetChanged();
    }

    class ViewHolder extends BindableViewHolder<SubjectMatterSearchResult> {
        ListingCardView listingCardView;

        ViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listing_card_large_similar, parent, false));
            // The card view is looked up once per holder and reused on each bind.
            listingCardView = (ListingCardView) itemView.findViewById(R.id.listing);
        }

        @Override
        public void bind(SubjectMatterSearchResult listing) {
            listingCardView.bind(listing);
        }
    }
}
