/*
 * Fixed set of view-type constants, with no fields or behaviour given here.
 */
package com.ralvenia.spotlight.jalise.models;

public enum AirViewType {
    FRIEND_WISHLIST,
    LISTING,
    LOADING,
    RECENTLY_VIEWED,
    REFERRAL_CARD,
    SEARCH_BACKGROUND,
    SEARCH_CALLOUT,
    TRAVEL_LOCATION,
    VIDEO,
    WEB_LINK,
    WISHLIST;


}
