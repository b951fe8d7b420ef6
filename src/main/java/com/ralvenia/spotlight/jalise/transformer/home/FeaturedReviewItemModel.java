/*
 * Holds the data of one review and writes it into a ReviewSnippetViewHolder. getCreator hands out
 * that holder type's shared CREATOR, and onBindViewHolder copies the fields into the holder's
 * views. It hides zero like and comment counts rather than showing them, and starts an image
 * download for the reviewer's avatar on each bind.
 */
package com.ralvenia.spotlight.jalise.transformer.home;

import android.view.LayoutInflater;
import android.view.View;

import com.ralvenia.spotlight.jalise.transformer.viewholders.ReviewSnippetViewHolder;
import com.ralvenia.spotlight.jalise.transformer.viewholders.ViewHolderCreator;
import com.ralvenia.spotlight.jalise.transformer.viewmodels.ViewModel;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.ContactImageDownloader;

import org.joda.time.DateTime;

public class FeaturedReviewItemModel extends ViewModel<ReviewSnippetViewHolder> {
    public String subject_matter_id;
    public String subject_matter_name;
    public String subject_matter_numbers;
    public int status;
    public String uniqueID;
    public String reviewtext;
    public String created_by_user_avatar;
    public String created_by_user_name;
    public String distance_to_current_user;
    public String reviewCategoriesNames;
    public DateTime creationDate;
    public int likecount;
    public int commentcount;
    public int stars;
    public View.OnClickListener detailViewClickListener;
    public View.OnClickListener reviewerOnClickListener;
    public View.OnClickListener reviewedOnClickListener;

    @Override
    public ViewHolderCreator<ReviewSnippetViewHolder> getCreator() {
        return ReviewSnippetViewHolder.CREATOR;
    }

    @Override
    public void onBindViewHolder(LayoutInflater inflater, ReviewSnippetViewHolder holder) {
        // A zero count is hidden with GONE, so it takes no space; the VISIBLE branch is needed
        // because a recycled holder may have been hidden by an earlier bind. A count of 12 shows
        // as "12".
        if(likecount == 0) {
            holder.like_count.setVisibility(View.GONE);
        } else {
            holder.like_count.setVisibility(View.VISIBLE);
            holder.like_count.setText(String.format("%s", likecount));
        }

        if(commentcount == 0) {
            holder.comment_count.setVisibility(View.GONE);
        } else {
            holder.comment_count.setVisibility(View.VISIBLE);
            holder.comment_count.setText(String.format("%s", commentcount));
        }

        holder.rating_subtext.setText(reviewtext);

        holder.reviewer_header_subtitle.setText(reviewCategoriesNames);

        holder.unsub_phonenumber.setText(subject_matter_numbers);

        holder.unsub_header_title.setText(subject_matter_name);

        holder.unsub_time_since_post.setText(CommonStuff.getTimeString(creationDate));

        // The whole-number stars value becomes the bar's float rating, so 4 shows as 4.0.
        holder.rating_bar.setRating(stars);

        holder.reviewer_header_photo.setText(distance_to_current_user);

        holder.reviewer_header_title.setText(created_by_user_name);

        // A new downloader is made on every bind and run with the avatar value, aimed at the photo
        // view.
        new ContactImageDownloader(holder.reviewer_header_photo).execute(created_by_user_avatar);
    }
}
