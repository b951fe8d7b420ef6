/*
 * Caches the views of a recommendation card: its title, the recommender's image, name, headline
 * and relationship, the recommendation text and a view-more button. CREATOR is typed with this
 * holder and pairs the recommendation card layout with a factory that wraps a view of it; binding
 * code then reads the public fields.
 */
package com.ralvenia.spotlight.jalise.transformer.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ui.widget.EllipsizeTextView;
import com.ralvenia.spotlight.jalise.ui.widget.images.PCCImageView;

public class RecommendationCardViewHolder extends BaseViewHolder {

    public TextView recommendationRelationship;
    /**
     * Typed as EllipsizeTextView, so the layout must use that widget or a subclass under this id.
     */
    public EllipsizeTextView recommendationText;
    public TextView recommenderHeadline;
    public PCCImageView recommenderImage;
    public TextView recommenderName;
    /**
     * Kept as a plain View with no cast, so the layout may use any view type under this id.
     */
    public View recommenderProfile;
    public TextView title;
    public Button viewMoreLink;

    public RecommendationCardViewHolder(View itemView) {
        super(itemView);
        recommendationRelationship = (TextView) itemView.findViewById(R.id.profile_view_recommendation_card_recommender_relationship);
        recommendationText = (EllipsizeTextView) itemView.findViewById(R.id.profile_view_recommendation_card_text);
        recommenderHeadline = (TextView) itemView.findViewById(R.id.profile_view_recommendation_card_recommender_headline);
        // Throws ClassCastException if the view under this id is not a PCCImageView.
        recommenderImage = (PCCImageView) itemView.findViewById(R.id.profile_view_recommendation_card_recommender_image);
        recommenderName = (TextView) itemView.findViewById(R.id.profile_view_recommendation_card_recommender_name);
        recommenderProfile = itemView.findViewById(R.id.profile_view_recommendation_card_recommender_profile);
        title = (TextView) itemView.findViewById(R.id.profile_view_recommendation_title);
        // A Button, not a TextView, so the layout must declare a Button or a subclass of it here.
        viewMoreLink = (Button) itemView.findViewById(R.id.profile_view_recommendation_card_more_link);
    }

    public static final ViewHolderCreator<RecommendationCardViewHolder> CREATOR = new ViewHolderCreator<RecommendationCardViewHolder>()
    {
        @Override
        public RecommendationCardViewHolder createViewHolder(View view)
        {
            return new RecommendationCardViewHolder(view);
        }

        @Override
        public int getLayoutId()
        {
            return R.layout.profile_view_recommendation_card;
        }
    };
}
