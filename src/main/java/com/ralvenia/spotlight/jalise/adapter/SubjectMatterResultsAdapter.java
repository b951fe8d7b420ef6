/*
 * Shows subject-matter search results in a RecyclerView with two kinds of row: business listings,
 * and a header row holding a horizontal list of category panels. getItemViewType picks the kind
 * from each item, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the
 * row from mData, the one list these methods share. setData and reset replace mData, while
 * updateList appends to it. Each of them calls notifyDataSetChanged, so every row is rebound. The
 * panel list in a header row is sized to its content by CategoryLayoutManager and spaced by
 * ItemOffsetDecoration.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.SubjectMatterActivity;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.models.distances.Distance;
import com.ralvenia.spotlight.jalise.models.distances.Distance_Matrix;
import com.ralvenia.spotlight.jalise.models.distances.Element;
import com.ralvenia.spotlight.jalise.models.distances.Row;
import com.ralvenia.spotlight.jalise.server.SearchResultWithCat;
import com.ralvenia.spotlight.jalise.ui.widget.NewFlowLayout;
import com.ralvenia.spotlight.jalise.ui.widget.StarRatingBar;
import com.ralvenia.spotlight.jalise.ui.widget.StyledTextViewWithSpans;

import java.util.ArrayList;
import java.util.List;

public class SubjectMatterResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for string resources, image loading, starting the detail screen on a click and building
     * panel adapters. It is not used for inflating, which takes the parent's context.
     */
    private Context ctx;

    /**
     * Row for one business result. ButterKnife fills its fields from list_item_business_search in
     * the constructor.
     */
    public static class BusinessListingViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.search_category_textview)
        public TextView search_category_textview;
        @Bind (R.id.search_address1_textview)
        public TextView search_address1_textview;
        @Bind (R.id.review_total)
        public TextView review_total;
        @Bind (R.id.rating_stars)
        public StarRatingBar rating_stars;
        @Bind (R.id.search_alternate_names)
        public TextView search_alternate_names;
        @Bind (R.id.search_title_textview)
        public TextView search_title_textview;
        @Bind (R.id.search_distance_textview)
        public TextView search_distance_textview;
        @Bind(R.id.search_image)
        public RoundedImageView search_image;



        public BusinessListingViewHolder(View convertView) {
            super(convertView);
            // Binding in the constructor means the views are looked up once per holder and reused
            // each time the holder is recycled for another position.
            ButterKnife.bind(this, itemView);
        }
    }//end BusinessListingViewHolder


    /**
     * Row with a fixed title and a horizontal RecyclerView of category panels.
     */
    public static class HeaderAndPanelsViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.rvPanels)
        RecyclerView rvPanels;
        @Bind(R.id.tvTitle) TextView tvTitle;
        /**
         * Filled from the dimension resource by bind, and used as the gap between panels.
         */
        @BindDimen(R.dimen.space_large)
        int horizontalSpace;

        public HeaderAndPanelsViewHolder(Context context, View itemView) {
            super(itemView);
            // bind must run first: until it does, rvPanels is null and horizontalSpace is 0.
            // Without it setLayoutManager would throw and the decoration would get no spacing.
            ButterKnife.bind(this, itemView);
            // The layout manager and decoration are set once per holder, so rebinding only swaps
            // the adapter and never stacks a second decoration.
            LinearLayoutManager layoutManager =
                    new CategoryLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            RecyclerView.ItemDecoration horizontalItemSpace = new ItemOffsetDecoration(horizontalSpace);
            rvPanels.setLayoutManager(layoutManager);
            rvPanels.addItemDecoration(horizontalItemSpace);
        }

    }

    /**
     * Linear layout manager that measures its RecyclerView from the items themselves, so a
     * horizontal panel list can take its height from its content.
     */
    public static final class CategoryLayoutManager extends LinearLayoutManager {
        /**
         * Scratch array shared by every measureItemSize call: [0] is the width and [1] the height
         * of the last item measured, margins included.
         */
        private int[] itemSize = new int[2];

        public CategoryLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        /**
         * Measures the view at itemIndex within the given specs minus this manager's padding, and
         * writes its size plus margins into spanSize. If the recycler gives no view, spanSize
         * keeps the previous item's values.
         */
        private void measureItemSize(RecyclerView.Recycler recycler, int itemIndex, int widthSpec, int heightSpec, int[] spanSize) {
            View item = recycler.getViewForPosition(itemIndex);
            if (item != null) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) item.getLayoutParams();
                final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                        getPaddingLeft() + getPaddingRight(), lp.width);
                final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                        getPaddingTop() + getPaddingBottom(), lp.height);
                item.measure(childWidthSpec, childHeightSpec);
                spanSize[0] = item.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                spanSize[1] = item.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                // Handing the view back lets the real layout pass reuse it instead of creating
                // another one.
                recycler.recycleView(item);
            }
        }

        /**
         * Adds up item sizes along the orientation and takes the cross-axis size from item 0, then
         * lets an EXACTLY spec override either side. AT_MOST and UNSPECIFIED keep the content size
         * as summed, even beyond an AT_MOST limit. With no items, both sides are 0 unless an
         * EXACTLY spec sets them.
         */
        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            int widthMode = View.MeasureSpec.getMode(widthSpec);
            int heightMode = View.MeasureSpec.getMode(heightSpec);
            int widthSize = View.MeasureSpec.getSize(widthSpec);
            int heightSize = View.MeasureSpec.getSize(heightSpec);
            int width = 0;
            int height = 0;
            // Example, horizontal: items 100, 120 and 80 px wide give width 300, and height is the
            // first item's height. Every item is fetched and measured on each pass, so the cost
            // grows with the item count. The recycler serves only the positions the state knows,
            // which is none before the list's first layout pass.
            for (int i = 0; i < state.getItemCount(); ++i) {
                measureItemSize(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i,
                        View.MeasureSpec.UNSPECIFIED), itemSize);
                // For a vertical list the roles swap: heights add up and the width comes from item
                // 0.
                if (getOrientation() == HORIZONTAL) {
                    width = width + itemSize[0];
                    if (i == 0) {
                        height = itemSize[1];
                    }
                } else {
                    height = height + itemSize[1];
                    if (i == 0) {
                        width = itemSize[0];
                    }
                }
            }
            // The cases have no break, but the later labels hold no statements, so falling through
            // changes nothing.
            switch (widthMode) {
                case View.MeasureSpec.EXACTLY:
                    width = widthSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }
            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    height = heightSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Puts spacing to the left of every item except adapter position 0, so gaps fall only between
     * items. For example, three panels with spacing 24 get two gaps, 48 px in all.
     */
    public static final class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public ItemOffsetDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = spacing;
            }
        }
    }

    /**
     * Row with a styled title and a flow layout of pivots, bound by ButterKnife in its
     * constructor.
     */
    public static class PivotViewHolder extends RecyclerView.ViewHolder {
        @Bind (R.id.title)
        StyledTextViewWithSpans title;
        @Bind(R.id.flPivots)
        NewFlowLayout flPivots;

        public PivotViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    /**
     * Items for all rows, where the index is the adapter position. reset and setData replace it,
     * updateList appends to it, and getData returns it as is.
     */
    private ArrayList<SubjectMatterSearchResult> mData = new ArrayList<>();

    public SubjectMatterResultsAdapter(Context context) {
        this.ctx = context;
    }

    /**
     * viewType 2 inflates the header-and-panels row. Every other value, including 1 for plain
     * results, gets a business row. For example, a SearchResultWithCat whose datatype is 3 is
     * shown as a business listing.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewholder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View convertView;
        switch (viewType) {
            case 2:
                convertView = inflater.inflate(R.layout.list_item_header_and_panels, parent, false);
                // The holder gets the adapter's ctx, not the parent's, to build its layout
                // manager.
                viewholder = new HeaderAndPanelsViewHolder(ctx, convertView);
                break;
            default:
                convertView = inflater.inflate(R.layout.list_item_business_search, parent, false);
                viewholder = new BusinessListingViewHolder(convertView);
                break;
        }
        return viewholder;
    }

    /**
     * Returns the live list, not a copy. Removing items from it changes the rows, but the adapter
     * is not notified.
     */
    public ArrayList<? extends SubjectMatterSearchResult> getData() {
        return mData;
    }

    /**
     * A SearchResultWithCat supplies its own type from getDatatype, and any other result is type
     * 1. Type 2 can therefore only come from a SearchResultWithCat.
     */
    @Override
    public int getItemViewType(int position) {
        SubjectMatterSearchResult subjectMatterSearchResult = mData.get(position);
        int viewType;
        if (subjectMatterSearchResult instanceof SearchResultWithCat) {
            SearchResultWithCat searchResult = (SearchResultWithCat) mData.get(position);
            viewType = searchResult.getDatatype();
        } else
            viewType = 1;
        return viewType;
    }

    /**
     * A holder that is not a business row can only be a header row, which only type 2 creates, so
     * its item is a SearchResultWithCat and the casts below hold.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof BusinessListingViewHolder) {
            final SubjectMatterSearchResult result = mData.get(position);
            BusinessListingViewHolder holder = (BusinessListingViewHolder) viewHolder;

            // A rating of 0 or less hides both the stars and the review count. Each branch sets
            // visibility both ways, so a recycled row does not keep the previous item's state.
            if (result.getStarRating() > 0.0f) {
                holder.rating_stars.setRating(result.getStarRating());
                // For example, a count of 12 gives "12 reviews".
                holder.review_total.setText(String.format("%s reviews", result.getRatingsCount()));
                holder.rating_stars.setVisibility(View.VISIBLE);
                holder.review_total.setVisibility(View.VISIBLE);
            } else {
                holder.rating_stars.setVisibility(View.GONE);
                holder.review_total.setVisibility(View.GONE);
            }
            // recycled views may have been hidden by a previous item
            holder.search_distance_textview.setVisibility(View.VISIBLE);
            // A distance below 1 shows the fixed less-than-1km string, and exactly 99999 hides the
            // view. Anything else shows two decimals in the default locale, so 3.456 gives
            // "3.46km".
            if (result.getDistance() < 1) {
                holder.search_distance_textview.setText(R.string.less_than_1km);
            } else if (result.getDistance() == 99999) {
                holder.search_distance_textview.setVisibility(View.GONE);
            } else {
                holder.search_distance_textview.setText(String.format("%.2fkm", result.getDistance()));
            }
            holder.search_category_textview.setText(result.getTitle());
            holder.search_address1_textview.setText(result.getLocal());

            // When a distance matrix is present, its first destination address and the first
            // element of its first row replace the address and distance text set above. Null or
            // empty lists leave those texts as they are.
            Distance_Matrix dm = result.getDistances();
            if (dm != null) {
                List<String> dest = dm.getDestinationAddresses();
                if (dest != null && dest.size() > 0) {
                    String destinationAddress = dest.get(0);
                    // If the destination already contains the local text, it is shown alone.
                    // Otherwise the local text is added after it in parentheses.
                    if (destinationAddress.contains(result.getLocal())) {
                        holder.search_address1_textview.setText(destinationAddress);
                    } else {
                        holder.search_address1_textview.setText(String.format("%s (%s)", destinationAddress, result.getLocal()));
                    }
                }
                List<Row> rows = dm.getRows();
                if (rows != null && rows.size() > 0) {
                    Row row = rows.get(0);
                    List<Element> elements = row.getElements();
                    if (elements != null && elements.size() > 0) {
                        Element element = elements.get(0);
                        Distance distance = element.getDistance();
                        if (distance != null) {
                            // Only the text changes: a row hidden by the 99999 rule stays hidden
                            // even when the matrix has a distance.
                            holder.search_distance_textview.setText(distance.getText());
                        }
                    }
                }
            }
            // Rank 3 becomes "3." in italics and the name gets a normal-style span. expandTemplate
            // puts them into the template's ^1 and ^2 slots and keeps both spans.
            SpannableString rankSpannable = new SpannableString(String.format("%d.", result.getRank()));
            rankSpannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, rankSpannable.length(), 0);
            // Formatting with %s turns a null name into the text "null".
            SpannableString nameSpannable = new SpannableString(String.format("%s", result.getSubjectmattername()));
            nameSpannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, nameSpannable.length(), 0);

            CharSequence title = TextUtils.expandTemplate(ctx.getResources().getString(R.string.subject_template_string), rankSpannable, nameSpannable);

            holder.search_title_textview.setText(title);

            // A new listener is set on every bind, so a tap opens the item now at this position
            // rather than one bound earlier.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent subMatter = new Intent(ctx, SubjectMatterActivity.class);
                    // The cast requires the result to be Serializable at run time; otherwise the
                    // tap throws ClassCastException.
                    subMatter.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (java.io.Serializable) result);
                    ctx.startActivity(subMatter);
                }
            });
            // An empty or null logo hides the image. Otherwise Glide shows the avatar drawable
            // while it loads the logo, and the view is made visible again in case a recycled row
            // had hidden it.
            if(!TextUtils.isEmpty(result.getLogoFile())) {
                Glide.with(ctx)
                        .load(result.getLogoFile())
                        .placeholder(R.drawable.avatar_contact).fallback(R.drawable.avatar_contact)
                        .into(holder.search_image);
                holder.search_image.setVisibility(View.VISIBLE);
            }
            else {
                holder.search_image.setVisibility(View.GONE);
            }

        } else {

            SearchResultWithCat result = (SearchResultWithCat) mData.get(position);
            HeaderAndPanelsViewHolder mainModuleViewHolder = (HeaderAndPanelsViewHolder) viewHolder;
            mainModuleViewHolder.tvTitle.setText(R.string.just_show_me);
            // A new panel adapter is built on every bind, so a header scrolled back into view
            // rebuilds its panels from the item's categories.
            mainModuleViewHolder.rvPanels.setAdapter(
                    new ExplorePivotPanelRecyclerAdapter(ctx, result.getListCategories()));
        }


    }

    /**
     * Swaps in a new empty list rather than clearing the old one, so a list returned earlier by
     * getData keeps its items.
     */
    public void reset() {
        mData = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Copies newdata into a fresh list, so later changes to the caller's list do not reach the
     * adapter. A null argument throws NullPointerException.
     */
    public void setData(List<? extends SubjectMatterSearchResult> newdata) {
        mData = new ArrayList<>();
        mData.addAll(newdata);
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list. notifyDataSetChanged rebinds every row, not just the new ones.
     */
    public void updateList(List<? extends SubjectMatterSearchResult> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    public SubjectMatterSearchResult getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
