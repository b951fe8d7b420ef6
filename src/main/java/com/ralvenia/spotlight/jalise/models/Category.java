/*
 * Category model read by Jackson and serializable by Java, with optional nested subcategories, a
 * URL, a review count and several flags. The unique id it reports for the CategoryBase contract is
 * its own DbObject unique id.
 */
package com.ralvenia.spotlight.jalise.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

public class Category extends CategoryBase implements Serializable {
    private String url;
    @JsonIgnoreProperties(ignoreUnknown=true)
    private int reviewCount;
    @JsonIgnoreProperties(ignoreUnknown=true)
    private List<Category> category;
    @JsonIgnoreProperties(ignoreUnknown=true)
    private boolean hasBeenAssignedToPlace;
    @JsonIgnoreProperties(ignoreUnknown=true)
    private String yp_id;
    @JsonIgnoreProperties(ignoreUnknown=true)
    private boolean active;
    @JsonIgnoreProperties(ignoreUnknown=true)
    private int quick_expore_search_type;
    @JsonIgnoreProperties(ignoreUnknown=true)
    private boolean isLocalized;

    /**
     * Sets only the title. category_type stays 0, and color and icon stay 0 until a type setter
     * runs.
     */
    public Category(String title) {
        setTitle(title);
    }

    /**
     * Jackson needs a no-argument constructor to create instances when no creator annotations are
     * present.
     */
    public Category() {
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public void setCategory(List<Category> category) {
        this.category = category;
    }

    /**
     * The child categories of this one, null unless they are set or deserialized.
     */
    public List<Category> getCategory() {
        return category;
    }


    public boolean getHasBeenAssignedToPlace() {
        return hasBeenAssignedToPlace;
    }

    public void setHasBeenAssignedToPlace(boolean hasBeenAssignedToPlace) {
        this.hasBeenAssignedToPlace = hasBeenAssignedToPlace;
    }

    public String getYp_id() {
        return yp_id;
    }

    public void setYp_id(String yp_id) {
        this.yp_id = yp_id;
    }

    public void setUrl(String mUrl) {
        url = mUrl;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Uses the DbObject id, unlike the review link models, which return a category id stored
     * separately.
     */
    @Override
    public String getCategoryUniqueID() {
        return getUniqueID();
    }

    public boolean getIsActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getQuick_expore_search_type() {
        return quick_expore_search_type;
    }

    public void setQuick_expore_search_type(int quick_expore_search_type) {
        this.quick_expore_search_type = quick_expore_search_type;
    }

    public boolean getIsLocalized() {
        return isLocalized;
    }

    public void setIsLocalized(boolean isLocalized) {
        this.isLocalized = isLocalized;
    }
}
