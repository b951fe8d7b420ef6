/*
 * Binds each Category of the given list to a tag_row_item row, reusing TagRecyclerViewAdapter's
 * ViewHolder. For each row it decides at bind time whether the category has children, which picks
 * both the subtitle text and the screen a tap opens; the tap passes the category and the location
 * last set through setLocation.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvenia.spotlight.jalise.CategoryNavigateActivity;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.SubjectMatterListActivity;
import com.ralvenia.spotlight.jalise.models.Category;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the category browser. A category with subcategories shows how many and opens
 * CategoryNavigateActivity on them; any other shows its review count and opens the places of that
 * category near the location (SubjectMatterListActivity).
 */
public class CategoryNavigationAdapter extends RecyclerView.Adapter<TagRecyclerViewAdapter.ViewHolder> {

    private final Context mContext;
    private final List<Category> mDataset;
    private Address mLocation;

    public CategoryNavigationAdapter(Context context, List<Category> dataset) {
        mContext = context;
        // The list is kept by reference, not copied, so changes to it show after a notify call; it
        // must not be null, as getItemCount reads its size.
        mDataset = dataset;
    }

    /**
     * The location handed on to the screens that rows open; may be null.
     */
    public void setLocation(Address location) {
        mLocation = location;
    }

    @Override
    public TagRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_row_item, parent, false);
        return new TagRecyclerViewAdapter.ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(TagRecyclerViewAdapter.ViewHolder viewHolder, int position) {
        final Category category = mDataset.get(position);
        // A null child list and an empty one both count as a leaf.
        final boolean hasChildren = category.getCategory() != null && category.getCategory().size() > 0;
        // US grouping regardless of the device locale: 1234 is shown as "1,234".
        NumberFormat thousandFormatter = NumberFormat.getInstance(Locale.US);

        viewHolder.tag_header_title.setText(category.getTitle());
        if (hasChildren) {
            viewHolder.tag_header_subtitle.setText(mContext.getString(R.string.content_description_tag,
                    thousandFormatter.format(category.getCategory().size())));
        } else {
            viewHolder.tag_header_subtitle.setText(mContext.getString(R.string.content_description_tag2,
                    thousandFormatter.format(category.getReviewCount())));
        }
        viewHolder.tag_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target was fixed when the row was bound; the location, by contrast, is read
                // from the field at tap time, so a setLocation after binding reaches later taps.
                Intent intent = new Intent(mContext, hasChildren ? CategoryNavigateActivity.class : SubjectMatterListActivity.class);
                intent.putExtra("com.ralvenia.spotlight.jalise.intent.clickedTag", category);
                // A null location is put as a null extra.
                intent.putExtra("com.ralvenia.spotlight.jalise.intent.currentGeoLocation", mLocation);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
