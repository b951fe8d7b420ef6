/*
 * Specializes MiniFeaturedCollection for FeaturedReviewItemModel items; the constructor passes the
 * list and subUrlCount straight to the superclass.
 */
package com.ralvenia.spotlight.jalise.transformer.home;

import com.ralvenia.spotlight.jalise.transformer.home.base.MiniFeaturedCollection;

import java.util.List;

public class MiniFeaturedReviewsCollection extends MiniFeaturedCollection<FeaturedReviewItemModel> {
    public MiniFeaturedReviewsCollection(List<FeaturedReviewItemModel> featuredStuff, int subUrlCount) {
        super(featuredStuff, subUrlCount);
    }
}
