package com.ralvenia.spotlight.jalise.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.server.HomeScreenResults;
import com.ralvenia.spotlight.jalise.text.KontraPunktTypeFaceFactory;
import com.ralvenia.spotlight.jalise.text.TypeFaceFactory;
import com.ralvenia.spotlight.jalise.transformer.viewholders.BaseViewHolder;
import com.ralvenia.spotlight.jalise.transformer.viewholders.EntityListCardViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class binds the HomeScreenResults data model to the view holders that make up
 * the top picks list. The data type of each result decides which view holder is used.
 */
         public class TopPickItemAdapter extends RecyclerView.Adapter<BaseViewHolder> {

           private ArrayList<HomeScreenResults> mData = new ArrayList<HomeScreenResults>();
           private Activity parent;


        private TypeFaceFactory typeFaceFactory;
        private LayoutInflater layoutInflater;

        /**
         * The typeface factory comes from the application instance, while the inflater is bound to
         * the activity passed in.
         */
        public TopPickItemAdapter(final Activity ctx) {
        super();

        parent = ctx;
        typeFaceFactory = KontraPunktTypeFaceFactory.getInstance(PCCApplication.getInstance());
        layoutInflater = LayoutInflater.from(ctx);
        }

    /**
     * Returns the item u goin to display at this loction based on the data type
     *
     * @param position an element that represents the index of the element of home screen results
     *
     * @return the data type of item we want to display
     */
        @Override
    public int getItemViewType(int position)
        {
        // The data type returned here is the viewType later given to onCreateViewHolder, where
        // HomeItemType.getValue maps it back; position must be within mData.
        return mData.get(position).getDatatype();
        }

    /**
     * Returns the number of items to display
     *
     * @return always zero
     */
        @Override
    public int getItemCount()
        {
        return 0;
        }

    /**
     * Executed from within the adapter and is called immediately prior to the call to bindViewHolder
     * <p>
     * It helps the framework do its job by providing the ability to effeciently identifies the
     * need to create new view holders or use existing view holders for a pre-existing data model
     * which may differ in a data model
     *
     * @param parent The viewFroup to which the generated view holder should point to
     * @param viewType The type of view holder to be be expected.  Determination of which
     *                 form the view holder takke is determined by the inner switchstatement according to
     *                 each interaction
     * @return The cretaed view holder
     */
        @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
        EntityListCardViewHolder viewHolder = null;
        final HomeItemType homeItemType = HomeItemType.getValue(viewType);
        // Every holder type inflates the same card layout; only the holder class differs.
        final View itemView = layoutInflater.inflate(R.layout.entities_card_entity_list, parent, false);

        switch (homeItemType) {
        case FEATURED_BUSINESSES:
        viewHolder = new FeaturedSubjectMattersViewHolder(itemView);
        break;

        case TRENDING_BUSINESSES:
        viewHolder = new TrendingSubjectMattersViewHolder(itemView);
        break;

        case RECOMMENDATION_UPSELL:
        viewHolder = new FeaturedRatingUpsellViewHolder(itemView);
        break;

        // Any item type not matched above gets a featured reviews holder.
        default:
        viewHolder = new FeaturedReviewsViewHolder(itemView);
        break;

        }
        return viewHolder;
    }

    /**
     *  Executed from within the adapter and is called immediately following the call to onCreateViewHolder
     *  <p>
     *  It allows the adapter to effectively populate cycle or recyle view holders by using data from the
     *  link data model
     *
     *
     * @param viewHolder The view holder to which we're binding to some data model
     * @param index The index of the data item in the data model
     */
        @Override
        public void onBindViewHolder(BaseViewHolder viewHolder, int index) {

        // Only featured subject matter holders get a header here; other holder types are left as
        // created.
        if (viewHolder instanceof FeaturedSubjectMattersViewHolder) {
        final FeaturedSubjectMattersViewHolder featuredSubjectMattersViewHolder = (FeaturedSubjectMattersViewHolder) viewHolder;
        featuredSubjectMattersViewHolder.header.setText("Featured Businesses/Persons");

        parent.getResources().getInteger(R.integer.entities_list_max_rows);

        final HomeScreenResults item = mData.get(index);


        item.getToppicks();


        }


        }

        /**
         * True only for view types 0 and 1; it calls getItemViewType, so position must be a valid
         * index in mData.
         */
        public boolean isSpecificTypeOfItemView(int position) {
            int type = getItemViewType(position);
            if ((type == 1) ||
                    (type == 0))
                return true;
            else
                return false;
        }

        /** Class representing private concrete view holder to support the top Picks item to get rid of all other tips with respect to feed view*/
        private class FeaturedSubjectMattersViewHolder extends EntityListCardViewHolder {
    /**
     * Top pick item contains multple entries that are going to be part of this view holder
     *
     * @param itemView  Top pick item entities
     */
        public FeaturedSubjectMattersViewHolder(final View itemView) {
        super(itemView);

        }
        }

    /** Concrete implementation of the trending subject matter viewholder */
    private class TrendingSubjectMattersViewHolder extends EntityListCardViewHolder {

        public TrendingSubjectMattersViewHolder(final View itemView) {
            super(itemView);
        }
    }

    /** Concrete implementation of the viewholder with respect to featured reviews*/
    private class FeaturedReviewsViewHolder extends EntityListCardViewHolder {

        public FeaturedReviewsViewHolder(final View itemView) {
            super(itemView);
        }
    }
    /** Concrete viewholder for the rating upsell */
    private class FeaturedRatingUpsellViewHolder extends EntityListCardViewHolder {

        public FeaturedRatingUpsellViewHolder(final View itemView) {
           super(itemView);
        }
    }

    /**
     * Copies into a fresh list, so later changes to returnedData do not reach the adapter. Neither
     * this nor updateList notifies the adapter, so the caller must trigger the refresh.
     */
    public void setData(final List<? extends HomeScreenResults> returnedData) {
        // Replace the existing data
        mData = new ArrayList<HomeScreenResults>();
        mData.addAll(returnedData);
    }

    /**
     * Appends after the existing items; a null list throws from addAll.
     */
    public void updateList(List<? extends HomeScreenResults> returnedData) {
        mData.addAll(returnedData);
    }
}
