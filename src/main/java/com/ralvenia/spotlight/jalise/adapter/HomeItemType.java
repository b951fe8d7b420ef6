package com.ralvenia.spotlight.jalise.adapter;

/**
 * Kinds of home screen cards. A card's data type number is the ordinal of its kind.
 */
public enum HomeItemType {
    FEATURED_BUSINESSES,
    TRENDING_BUSINESSES,
    RECOMMENDATION_UPSELL,
    FEATURED_REVIEWS;

    /**
     * Numbers outside the known kinds give FEATURED_REVIEWS.
     */
    public static HomeItemType getValue(int value) {
        HomeItemType[] types = values();
        return value >= 0 && value < types.length ? types[value] : FEATURED_REVIEWS;
    }
}
