/*
 * Shows map search results as horizontally paged cards. instantiateItem inflates one card per
 * pager position, pads the container and fills the card through setupListingRow. Tapping a card
 * opens NewSubjectMatterActivity with the listing passed as a serialized extra. setupListingRow is
 * static, so other screens can fill the same row layout. It sizes the thumbnail, writes the name
 * and a rating line, and takes the address and travel distance from the listing's distance matrix.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.NewSubjectMatterActivity;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.models.distances.Distance;
import com.ralvenia.spotlight.jalise.models.distances.Distance_Matrix;
import com.ralvenia.spotlight.jalise.models.distances.Duration;
import com.ralvenia.spotlight.jalise.models.distances.Element;
import com.ralvenia.spotlight.jalise.models.distances.Row;
import com.ralvenia.spotlight.jalise.ui.widget.AirImageView;
import com.ralvenia.spotlight.jalise.ui.widget.AutoScaleTextView;
import com.ralvenia.spotlight.jalise.utils.CircularArrayList;

import java.util.List;

public class MapListingsViewPagerAdapter extends MapListingsPagerAdapterBase {

	
	/**
	 * Reads the three padding sizes once, so instantiateItem does not look up resources for every
	 * page.
	 */
	public MapListingsViewPagerAdapter(
			CircularArrayList<? extends SubjectMatterSearchResult> listings, Context context) {
		super(listings);
		Resources res = context.getResources();
		bottomPadding = res.getDimensionPixelSize(R.dimen.search_map_view_pager_margin_bottom);
        leftPadding = res.getDimensionPixelSize(R.dimen.search_map_view_pager_padding_left);
        rightPadding = res.getDimensionPixelSize(R.dimen.search_map_view_pager_padding_right);
	}

	private final int bottomPadding;
    private final int leftPadding;
    private final int rightPadding;
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        autoResize(position);
        final Context context = container.getContext();
        final View v = LayoutInflater.from(context).inflate(
                R.layout.list_item_listing_short_with_peek, container, false);
        // The padding is reapplied to the whole pager container each time a page is created, not
        // only to this page.
        container.setPadding(leftPadding, 0, rightPadding, bottomPadding);
        // The position indexes the listings list held by the base class.
        final SubjectMatterSearchResult listing = mListings.get(position);
        View row = setupListingRow(v, listing);
        row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listing is captured from the enclosing call, so each card opens the listing
				// it was built for.
				Log.d("Clicked", listing.getSubjectmattername());
	            // Start Activity
	            Intent start_activity = new Intent(context, NewSubjectMatterActivity.class);
	            // The cast needs the listing object to implement Serializable; if it does not, the
	            // click throws a ClassCastException.
	            start_activity.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (java.io.Serializable) listing);
	            context.startActivity(start_activity);
			}
		});
        // The page view is attached here, and the returned row is the object the pager ties to
        // this position.
        container.addView(row);
        return row;
    }

    /**
     * Sets up view for the given listing.
     *
     * @return the view.
     */
    public static View setupListingRow(View v, SubjectMatterSearchResult listing) {
    	// Resources come from the application instance, so this static helper needs no context
    	// from the caller.
    	Context ctx = PCCApplication.getInstance();
    	Resources res = ctx.getResources();
    	int smallThumbHeight = res.getDimensionPixelSize(R.dimen.small_listing_thumb);
        AirImageView img = (AirImageView) v.findViewById(R.id.img_list_item);
        AutoScaleTextView txtPrice = (AutoScaleTextView) v.findViewById(R.id.txt_listing_price);
        AutoScaleTextView txt_listing_info_1 = (AutoScaleTextView) v.findViewById(R.id.txt_listing_info_1);
        AutoScaleTextView txt_listing_info_2 = (AutoScaleTextView) v.findViewById(R.id.txt_listing_info_2);
        TextView txtName = (TextView) v.findViewById(R.id.txt_listing_name);
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        lp.height = smallThumbHeight;
		// The width is about 1.5 times the height, giving a landscape thumbnail; a 60px height
		// gives a width of about 90px.
		lp.width = (int)((float)smallThumbHeight / 0.6666667F);
        img.setLayoutParams(lp);
        txtName.setSingleLine(true);
        v.setBackgroundColor(v.getContext().getResources().getColor(R.color.c_foggy_white));
        // With no pictures, the image is hidden with GONE so the text takes the space, and a
        // default drawable is set anyway.
        if (listing.getPictureCount() > 0) {
            img.setImageUrl(listing.getLogoUrl());
            img.setVisibility(View.VISIBLE);
            img.setFadeEnabled(false);
            // A gray color resource stands in while the logo URL loads.
            img.setDefaultImageResId(R.color.c_gray_4);
        } else {
            img.setImageUrl(null);
            img.setImageResource(R.drawable.default_photo_icon);
            img.setVisibility(View.GONE);
        }
        txtName.setText(listing.getSubjectmattername());
        // The rating count chooses the wording: 0 gives "desc (not rated yet)", 1 gives "desc
        // (4.50 from 1 user)", and 3 gives "desc (4.50 from 3 users)".
        if(listing.getRatingsCount() == 0){
        	txt_listing_info_1.setText(String.format("%s (not rated yet)", listing.getDescription()));
        }else if(listing.getRatingsCount() == 1){
        	txt_listing_info_1.setText(String.format("%s (%.2f from %d user)", listing.getDescription(), listing.getRs_score(), listing.getRatingsCount()));
        }else{
        	txt_listing_info_1.setText(String.format("%s (%.2f from %d users)", listing.getDescription(), listing.getRs_score(), listing.getRatingsCount()));
        }
        
        // Without a distance matrix, both the second info line and the price field keep whatever
        // the layout already held.
        Distance_Matrix dm = listing.getDistances();
        if(dm != null){
        	List<String> dests = dm.getDestinationAddresses();
        	if(dests != null && dests.size() > 0){
        		String addr = dests.get(0);
        		// The locality is added in parentheses only when the first destination address
        		// does not already contain it.
        		if(addr.contains(listing.getLocal())){
        			txt_listing_info_2.setText(addr);
        		}else{
        			txt_listing_info_2.setText(String.format("%s (%s)", addr, listing.getLocal()));
        		}
        	}
        	List<Row> rows = dm.getRows();
        	// Only the first row's first element is read, that is a single origin and destination
        	// pair.
        	if(rows != null && rows.size() > 0){
        		Row row = rows.get(0);
        		List<Element> elements = row.getElements();
        		if(elements != null && elements.size() > 0){
        			Element element = elements.get(0);
        			Distance distance = element.getDistance();
        			Duration dur = element.getDuration();
        			if(distance != null && dur != null){
        				// The price view shows travel information instead, e.g. "3.2 km (8 mins
        				// away)", and only when both distance and duration are present.
        				txtPrice.setText(String.format("%s (%s away)", distance.getText(), dur.getText()));
        			}
        		}
        	}
        }
        return v;
    }
}
