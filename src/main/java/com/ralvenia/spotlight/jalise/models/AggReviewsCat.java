/*
 * Per-category rating aggregate built from one database row. fromCursor reads the five star-bucket
 * counts and then derives the total rating count and the weighted average from them. The plain
 * setters only store values and recompute nothing.
 */
package com.ralvenia.spotlight.jalise.models;

import android.database.Cursor;

public class AggReviewsCat extends CategoryBase {
    /**
     * Average rating.
     */
    private float starRating;
    /**
     * Filled from the "category_id" column and also returned by getCategoryUniqueID.
     */
    private String category_uniqueid;
    private int id;

    /**
     * Histogram of ratings.
     */
    private int five_stars = 0;
    private int four_stars = 0;
    private int three_stars = 0;
    private int two_stars = 0;
    private int one_stars = 0;

    /**
     * Count of ratings.
     */
    private long ratingsCount;

    /**
     * Average rating.
     */
     public float getStarRating() {
        return starRating;
    }

    /**
     * Return the count of the assigned ratings.
     */
    public long getRatingCount() {
        return ratingsCount;
    }

    /**
     * Return an array [ 5stars, 4stars, 3stars, 2stars, 1star ] for the histogram
     */
    public int[] getRatingHistogram() {
        return new int[]{ five_stars, four_stars, three_stars, two_stars, one_stars };
    }

    /**
     * Set the average ratings.
     */
    public void setStarRating(float starRating) {
        this.starRating = starRating;
    }

    /**
     * Set the total count of ratings.
     */
    public void setRatingsCount(long ratingsCount) {
        this.ratingsCount = ratingsCount;
    }

    public String getCategory_uniqueid() {
        return category_uniqueid;
    }

    public void setCategory_uniqueid(String category_uniqueid) {
        this.category_uniqueid = category_uniqueid;
    }

    public int getFive_stars() {
        return five_stars;
    }

    /**
     * Changing a bucket after fromCursor leaves starRating and ratingsCount as they were, because
     * only fromCursor derives them.
     */
    public void setFive_stars(int five_stars) {
        this.five_stars = five_stars;
    }

    public int getFour_stars() {
        return four_stars;
    }

    public void setFour_stars(int four_stars) {
        this.four_stars = four_stars;
    }

    public int getThree_stars() {
        return three_stars;
    }

    public void setThree_stars(int three_stars) {
        this.three_stars = three_stars;
    }

    public int getTwo_stars() {
        return two_stars;
    }

    public void setTwo_stars(int two_stars) {
        this.two_stars = two_stars;
    }

    public int getOne_stars() {
        return one_stars;
    }

    public void setOne_stars(int one_stars) {
        this.one_stars = one_stars;
    }

    /**
     * Returns the same value as getCategory_uniqueid.
     */
    @Override
    public String getCategoryUniqueID() {
        return category_uniqueid;
    }

    /**
     * Expects the cursor to be positioned on a row that has the columns _id, category_id, title
     * and the five star columns.
     */
    public static AggReviewsCat fromCursor(Cursor cursor) {
        AggReviewsCat categoryReview = new AggReviewsCat();

        categoryReview.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        categoryReview.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
        categoryReview.setTitle(cursor.getString(cursor.getColumnIndex("title")));

        // Each bucket column is read as an int count of ratings with that many stars.
        categoryReview.setFive_stars(cursor.getInt(cursor.getColumnIndex("five_stars")));
        categoryReview.setFour_stars(cursor.getInt(cursor.getColumnIndex("four_stars")));
        categoryReview.setThree_stars(cursor.getInt(cursor.getColumnIndex("three_stars")));
        categoryReview.setTwo_stars(cursor.getInt(cursor.getColumnIndex("two_stars")));
        categoryReview.setOne_stars(cursor.getInt(cursor.getColumnIndex("one_stars")));

        // Count and weighted sum of the buckets. For example, five=2, four=1, three=0, two=0 and
        // one=1 give all=4 and totalval=10+4+1=15.
        long all = categoryReview.getFive_stars() + categoryReview.getFour_stars() + categoryReview.getThree_stars() +
                categoryReview.getTwo_stars() + categoryReview.getOne_stars();
        long totalval = categoryReview.getFive_stars() * 5 + categoryReview.getFour_stars() * 4 +
                categoryReview.getThree_stars() * 3 + categoryReview.getTwo_stars() * 2 + categoryReview.getOne_stars();

        categoryReview.setRatingsCount(all);
        // Continuing the example, 15/4 gives an average of 3.75. With no ratings, all is 0 and the
        // average is set to 0 instead of dividing by zero.
        categoryReview.setStarRating(all == 0 ? 0f : (float)(totalval * 1.0 / all));

        return categoryReview;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
