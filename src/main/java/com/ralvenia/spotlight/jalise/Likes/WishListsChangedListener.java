/*
 * Single-method callback that receives a List of raw Collection values.
 */
package com.ralvenia.spotlight.jalise.Likes;

import java.util.Collection;
import java.util.List;

public interface WishListsChangedListener {
    void onWishListsChanged(List<Collection> wishlists);
}
