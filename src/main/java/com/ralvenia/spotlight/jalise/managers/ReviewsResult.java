/*
 * Holds a list of loaded reviews and their total item count.
 */
package com.ralvenia.spotlight.jalise.managers;

import com.ralvenia.spotlight.jalise.models.Review;

import java.util.List;

public class ReviewsResult {
    public List<Review> reviews;
    public int total_items;
}
