/*
 * Specializes MiniFeaturedCollection for FeaturedContactForReview items; the constructor passes
 * the list and subUrlCount straight to the superclass.
 */
package com.ralvenia.spotlight.jalise.transformer.home;

import com.ralvenia.spotlight.jalise.transformer.home.base.MiniFeaturedCollection;

import java.util.List;

public class MiniFeaturedContactsCollection extends MiniFeaturedCollection<FeaturedContactForReview> {
    public MiniFeaturedContactsCollection(List<FeaturedContactForReview> featuredStuff, int subUrlCount) {
        super(featuredStuff, subUrlCount);
    }
}
