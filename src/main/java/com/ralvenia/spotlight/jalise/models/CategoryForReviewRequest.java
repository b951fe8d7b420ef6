/*
 * Links one review request to one category by their unique ids. It copies the category's title and
 * alias at construction, so later edits to the Category are not reflected here.
 */
package com.ralvenia.spotlight.jalise.models;

import java.io.Serializable;

public class CategoryForReviewRequest extends CategoryBase implements Serializable {
    /**
     * These fields shadow the private title and alias in CategoryBase. The overridden accessors
     * use these copies, and toString is overridden here so it reads this title as well.
     */
    private String alias ;
    private String title ;
    private String category_uniqueid ;
    private String request_uniqueid ;

    public CategoryForReviewRequest() {

    }

    /**
     * Both arguments must be non-null. Only ids and text are copied, not the category type, so
     * color and icon stay 0.
     */
    public CategoryForReviewRequest(ReviewRequest request,Category cat) {
        this.request_uniqueid = request.getUniqueID();
        this.category_uniqueid = cat.getUniqueID();
        this.title = cat.getTitle();
        this.alias = cat.getAlias();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCategory_uniqueid() {
        return category_uniqueid;
    }

    public void setCategory_uniqueid(String category_uniqueid) {
        this.category_uniqueid = category_uniqueid;
    }

    public String getRequest_uniqueid() {
        return request_uniqueid;
    }

    public void setRequest_uniqueid(String request_uniqueid) {
        this.request_uniqueid = request_uniqueid;
    }

    /**
     * Returns the copied category id, not this object's own DbObject id.
     */
    @Override
    public String getCategoryUniqueID() {
        return category_uniqueid;
    }

    @Override
    public String toString() {
        return title;
    }
}
