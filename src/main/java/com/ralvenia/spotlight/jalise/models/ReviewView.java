/*
 * Serializable DbObject record that adds one field: the unique id of a review.
 */
package com.ralvenia.spotlight.jalise.models;

import java.io.Serializable;

public class ReviewView extends DbObject implements Serializable {
    private String review_uniqueid;

    public String getReview_uniqueid() {
        return review_uniqueid;
    }

    public void setReview_uniqueid(String review_uniqueid) {
        this.review_uniqueid = review_uniqueid;
    }
}
