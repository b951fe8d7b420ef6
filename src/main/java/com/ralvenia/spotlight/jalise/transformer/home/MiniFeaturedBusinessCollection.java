/*
 * Specializes MiniFeaturedCollection for FeaturedBusiness items; the constructor passes the list
 * and subUrlCount straight to the superclass.
 */
package com.ralvenia.spotlight.jalise.transformer.home;

import com.ralvenia.spotlight.jalise.transformer.home.base.MiniFeaturedCollection;

import java.util.List;

public class MiniFeaturedBusinessCollection extends MiniFeaturedCollection<FeaturedBusiness> {
    public MiniFeaturedBusinessCollection(List<FeaturedBusiness> featuredStuff, int subUrlCount) {
        super(featuredStuff, subUrlCount);
    }
}
