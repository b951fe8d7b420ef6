/*
 * Presents SubjectMatterSearchResult records as cards in a RecyclerView. setData replaces the list
 * and updateList appends to it, and both trigger a full refresh. For each card, onBindViewHolder
 * fills in the name and description and loads the photo with Glide. It also merges the location
 * with the first destination address of the result's distance matrix and shows the first element's
 * distance and duration. It then shows the star rating and the kilometre distance, and clicking a
 * card opens SubjectMatterActivity with the result attached.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.SubjectMatterActivity;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.models.distances.Distance;
import com.ralvenia.spotlight.jalise.models.distances.Distance_Matrix;
import com.ralvenia.spotlight.jalise.models.distances.Duration;
import com.ralvenia.spotlight.jalise.models.distances.Element;
import com.ralvenia.spotlight.jalise.models.distances.Row;
import com.ralvenia.spotlight.jalise.ui.widget.SquircleImageView;
import com.ralvenia.spotlight.jalise.ui.widget.StyledTextViewWithSpans;

import java.util.ArrayList;
import java.util.List;

public class HomePageAdapter extends RecyclerView.Adapter<HomePageAdapter.FeaturedViewHolder> {
    private Context context;
    /**
     * Starts empty, so getItemCount returns 0 until setData or updateList is called.
     */
    private List<SubjectMatterSearchResult> mData = new ArrayList<>();

    public HomePageAdapter(Context mContext){
        context = mContext;
    }

    public static class FeaturedViewHolder extends RecyclerView.ViewHolder{
        // Access all the views in the item layout with butterknife.
        @Bind(R.id.tvGuideTitle)
        public TextView venueName;

        @Bind(R.id.tvTopPickVenueCategory)
        public TextView venueCategory;

        @Bind(R.id.tvVenuePrice)
        public TextView getVenueDistance;

        @Bind(R.id.tvTopPickVenueNeighborhood)
        public TextView venueLocation;

        @Bind(R.id.ivTopPickVenueRating)
        public SquircleImageView rating;

        @Bind(R.id.ivGuideImage)
        public ImageView venueImage;

        @Bind(R.id.tvJustification)
        public StyledTextViewWithSpans venueJustification;

        @Bind(R.id.tvGuideNumPlaces)
        public TextView venueDistance;


        // Constructs a new instance.
        public FeaturedViewHolder(View convertView) {
            super(convertView);
            // Fills the annotated fields through the matching view binder; this must run before
            // onBindViewHolder reads any of them.
            ButterKnife.bind(this, convertView);
        }
    }


    @Override
    public HomePageAdapter.FeaturedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the list item view
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_big_photo_with_justification, parent, false);
        return new FeaturedViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(FeaturedViewHolder holder, int position) {
        final SubjectMatterSearchResult result = mData.get(position);

        holder.venueName.setText(result.getSubjectmattername());
        holder.venueCategory.setText(result.getDescription());

        // Every image gets the same fixed height from the dimension resource and full parent
        // width, whatever the photo's own size.
        int venueImageHeight = context.getResources().getDimensionPixelSize(R.dimen.top_picks_card_height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, venueImageHeight);
        holder.venueImage.setLayoutParams(layoutParams);
        Drawable placeholder = context.getResources().getDrawable(R.drawable.transparency_light);

        if (!TextUtils.isEmpty(result.getPhotopath())) {
            // Using Glide to handle image loading.
            Glide.with(context)
                    .load(result.getPhotopath())
                    .placeholder(placeholder)
                    .into(holder.venueImage);
        } else {
            // Clearing any pending Glide request stops a recycled holder from later receiving the
            // previous item's image when this item has no photo path.
            Glide.clear(holder.venueImage);
            holder.venueImage.setImageDrawable(null);
        }

        // This plain location is a fallback that the distance-matrix address below may replace.
        holder.venueLocation.setText(result.getLocal());

        // Cleared first so a recycled holder shows no stale travel text when this result lacks
        // matrix data.
        holder.getVenueDistance.setText(null);
        Distance_Matrix distanceMatrix = result.getDistances();

        if(distanceMatrix != null){
            List<String> destinationAddresses = distanceMatrix.getDestinationAddresses();

            if (destinationAddresses != null && destinationAddresses.size() > 0){
                String address = destinationAddresses.get(0);

                // For example, address "12 Main St, Springfield" with local "Springfield" is shown
                // alone; with local "Downtown" it becomes "12 Main St, Springfield (Downtown)".
                if(address.contains(result.getLocal())){
                    holder.venueLocation.setText(address);
                } else {
                    holder.venueLocation.setText(String.format("%s (%s)", address, result.getLocal()));
                }
            }

            List<Row> rows = distanceMatrix.getRows();
            if(rows != null && rows.size() > 0){
                Row row = rows.get(0);

                List<Element> elements = row.getElements();

                if(elements != null && elements.size() > 0){
                    Element element = elements.get(0);

                    Distance distance = element.getDistance();

                    // Both parts are needed to build text such as "3.4 km (12 mins away)"; if
                    // either is missing, the field stays empty.
                    if(distance != null && element.getDuration() != null){
                        Duration duration = element.getDuration();

                        holder.getVenueDistance.setText(String.format("%s (%s away)", distance.getText(), duration.getText()));
                    }
                }
            }
        }

        // The listener is set again on every bind, so it always opens the result for the holder's
        // current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent subjectMatterActivity = new Intent(view.getContext(), SubjectMatterActivity.class);
                // The cast requires SubjectMatterSearchResult to be Serializable; otherwise it
                // fails only when the card is tapped.
                subjectMatterActivity.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (java.io.Serializable) result);
                view.getContext().startActivity(subjectMatterActivity);
            }
        });


        // A rating of 4.26 shows as "4.3"; a rating of zero or below hides the badge instead of
        // showing "0.0".
        if (result.getStarRating() > 0){
            holder.rating.setText(String.format("%.1f", result.getStarRating()));
            holder.rating.setVisibility(View.VISIBLE);
        } else {
            holder.rating.setVisibility(View.GONE);
        }

        // A distance of 0.4 shows the less-than-one-kilometre string; 3.5 shows "3.50km".
        if (result.getDistance() < 1){
            holder.venueDistance.setText(R.string.less_than_1km);
        } else {
            holder.venueDistance.setText(String.format("%.2fkm", result.getDistance()));
        }


    }

    /**
     * Checks whether the item at the given position has view type 0 or 1.
     */
    public boolean isSpecificTypeOfItemView(int position){
        int viewType = getItemViewType(position);
        return viewType == 1 || viewType == 0;
    }

    public void setData(List<? extends SubjectMatterSearchResult> returnedData) {
        // Copies into a fresh list, so later changes to the caller's list do not reach the
        // adapter.
        mData = new ArrayList<SubjectMatterSearchResult>();
        mData.addAll(returnedData);
        notifyDataSetChanged();
    }

    public void updateList(List<? extends SubjectMatterSearchResult> returnedData) {
        // Appends to the current items without removing duplicates, then refreshes the whole list
        // rather than only the new range.
        mData.addAll(returnedData);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
