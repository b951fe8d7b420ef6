/*
 * Fills a recommendation card's view holder from public fields that callers set before binding.
 * Binding sets the text, an image download and two click listeners. The view-more button starts
 * visible only when more than one recommendation was received. An ellipsize callback can later
 * show it, or hide it again when text is not cut off and fewer than two were received.
 */
package com.ralvenia.spotlight.jalise.transformer.viewmodels;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ralvenia.spotlight.jalise.transformer.viewholders.RecommendationCardViewHolder;
import com.ralvenia.spotlight.jalise.transformer.viewholders.ViewHolderCreator;
import com.ralvenia.spotlight.jalise.ui.widget.EllipsizeTextView;
import com.ralvenia.spotlight.jalise.ui.widget.ViewUtils;
import com.ralvenia.spotlight.jalise.utils.ContactImageDownloader;

public class RecommendationCardViewModel extends ViewModel<RecommendationCardViewHolder> {
    public String recommendationText;
    public String recommenderImage;
    public String recommenderName;
    public String recommenderHeadline;
    public String recommendationRelationship;
    /**
     * Drives the view-more button: values above one show it when bound.
     */
    public int recsGiven;
    public int recsReceived;
    public View.OnClickListener detailViewClickListener;
    public View.OnClickListener recommenderOnClickListener;
    public String viewMoreLink;

    @Override
    public ViewHolderCreator<RecommendationCardViewHolder> getCreator() {
        return RecommendationCardViewHolder.CREATOR;
    }

    @Override
    public void onBindViewHolder(LayoutInflater layoutInflater, final RecommendationCardViewHolder recommendationCardViewHolder) {
        recommendationCardViewHolder.viewMoreLink.setText(viewMoreLink);
        Button viewMoreLinkButton = recommendationCardViewHolder.viewMoreLink;
        // For example, recsReceived 1 gives GONE and 3 gives VISIBLE; the ellipsize callback may
        // override this later.
        viewMoreLinkButton.setVisibility(recsReceived > 1 ? View.VISIBLE : View.GONE);
        recommendationCardViewHolder.viewMoreLink.setOnClickListener(detailViewClickListener);
        recommendationCardViewHolder.recommendationText.setOnEllipsizeListener(new EllipsizeTextView.OnEllipsizeListener() {
            @Override
            public void onEllipsize(boolean ellipsized) {
                // Cut-off text always reveals the button; text that fits hides it only below two
                // received recommendations, so with 3 received it stays visible.
                if (ellipsized) {
                    recommendationCardViewHolder.viewMoreLink.setVisibility(View.VISIBLE);
                } else if (recsReceived < 2) {
                    recommendationCardViewHolder.viewMoreLink.setVisibility(View.GONE);
                }
            }
        });
        ViewUtils.setTextAndUpdateVisibility(recommendationCardViewHolder.recommendationText, recommendationText);
        // A new downloader is started on every bind, targeting this holder's image view with the
        // recommenderImage value.
        new ContactImageDownloader(recommendationCardViewHolder.recommenderImage)
                .execute(recommenderImage);
        ViewUtils.setTextAndUpdateVisibility(recommendationCardViewHolder.recommenderName, recommenderName);
        ViewUtils.setTextAndUpdateVisibility(recommendationCardViewHolder.recommenderHeadline, recommenderHeadline);
        ViewUtils.setTextAndUpdateVisibility(recommendationCardViewHolder.recommendationRelationship, recommendationRelationship);
        // The profile area uses recommenderOnClickListener, separate from the view-more button's
        // detailViewClickListener.
        recommendationCardViewHolder.recommenderProfile.setOnClickListener(recommenderOnClickListener);
    }
}
