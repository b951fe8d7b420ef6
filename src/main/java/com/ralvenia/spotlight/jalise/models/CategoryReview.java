/*
 * Links one review to one category by unique id and keeps the title and alias as a snapshot.
 */
package com.ralvenia.spotlight.jalise.models;

import java.io.Serializable;

public class CategoryReview extends CategoryBase implements Serializable {
    private String category_uniqueid;
    private String review_uniqueid;

    public CategoryReview(){
    }

    public CategoryReview(Review review, Category cat) {
        this.review_uniqueid = review.getUniqueID();
        this.category_uniqueid = cat.getUniqueID();
        // Unlike CategoryForReviewRequest, these go through the base-class setters, so the
        // inherited toString shows this title.
        setTitle(cat.getTitle());
        setAlias(cat.getAlias());
    }

    public String getCategory_uniqueid() {
        return category_uniqueid;
    }

    public void setCategory_uniqueid(String category_uniqueid) {
        this.category_uniqueid = category_uniqueid;
    }

    public String getReview_uniqueid() {
        return review_uniqueid;
    }

    public void setReview_uniqueid(String review_uniqueid) {
        this.review_uniqueid = review_uniqueid;
    }

    /**
     * Returns the linked category id rather than the DbObject id.
     */
    @Override
    public String getCategoryUniqueID() {
        return category_uniqueid;
    }
}
