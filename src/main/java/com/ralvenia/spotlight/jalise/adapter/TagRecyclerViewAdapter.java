/*
 * Lists categories as tag rows, each showing a title and a count, and opens a follow-up screen on
 * a tap. Rows are bound straight from the list given to the constructor. The adapter keeps that
 * list by reference, so the caller must notify it after changing the list.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.TagListActivity;
import com.ralvenia.spotlight.jalise.TagReviewListActivity;
import com.ralvenia.spotlight.jalise.models.Category;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class TagRecyclerViewAdapter extends RecyclerView.Adapter<TagRecyclerViewAdapter.ViewHolder> {

    private final List<Category> mDataset;
    private final Context mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tag_header_title, tag_header_subtitle;
        public View tag_container;
        /**
         * Looks up the three views once per holder, so binding never searches the layout again.
         */
        public ViewHolder(View convertView){
            super(convertView);
            tag_header_title = (TextView) convertView.findViewById(R.id.tag_header_title);
            tag_header_subtitle = (TextView) convertView.findViewById(R.id.tag_header_subtitle);
            tag_container = convertView.findViewById(R.id.tag_container);
        }
    }


    public TagRecyclerViewAdapter(Context context, List<Category> dataset){
        mContext = context;
        mDataset=dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype){
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_row_item, parent, false);
        return new ViewHolder(convertView);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position){
        final Category category = mDataset.get(position);
        Resources resources = mContext.getResources();

        viewHolder.tag_header_title.setText(category.getTitle());
        // US number formatting adds comma grouping whatever the device locale, so 1234 becomes
        // "1,234".
        DecimalFormat thousandformatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        String tagstring;
        
        // A category with subcategories shows how many it has. One with a null or empty list shows
        // its review count in the second string instead.
        if(category.getCategory() != null && category.getCategory().size() > 0) {
            String subcats = String.format("%s", thousandformatter.format(category.getCategory().size()));
            tagstring = resources.getString(R.string.content_description_tag, subcats);
        }
        else {
            String activities = String.format("%s", thousandformatter.format(category.getReviewCount()));
            tagstring = resources.getString(R.string.content_description_tag2, activities);
        }
        viewHolder.tag_header_subtitle.setText(tagstring);
        // The tap repeats the same test: a tag with subcategories opens TagListActivity, and any
        // other opens TagReviewListActivity. Both receive the category as an extra.
        viewHolder.tag_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if(category.getCategory() != null && category.getCategory().size() != 0)
                    intent = new Intent(mContext, TagListActivity.class);
                else
                    intent = new Intent(mContext, TagReviewListActivity.class);
                intent.putExtra("com.ralvenia.spotlight.jalise.intent.clickedTag",category);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount(){
        return mDataset.size();
    }
}
