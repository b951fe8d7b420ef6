/*
 * Base for every category-like model, holding a title, an alias, a parent id and an integer
 * category_type. Setting the type through either setter runs check, which maps it to a color
 * resource and an icon resource for display. Subclasses supply only their own category unique id.
 * Until a type setter is called, color and icon stay 0.
 */
package com.ralvenia.spotlight.jalise.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralvenia.spotlight.jalise.R;

public abstract class CategoryBase extends DbObject {
    @JsonIgnoreProperties(ignoreUnknown=true)
    private String title;
    @JsonIgnoreProperties(ignoreUnknown=true)
    private String alias;
    @JsonIgnoreProperties(ignoreUnknown=true)
    private String parent_category_uniqueID;
    @JsonIgnoreProperties(ignoreUnknown=true)
    private int category_type;
    /**
     * These are Android resource ids from R.color and R.drawable, not resolved values, so callers
     * must resolve them. 0 means no resource was chosen.
     */
    private int color = 0;
    private int icon = 0;

    public int getCategory_type() {
        return category_type;
    }

    /**
     * Stores the enum's int value and then derives color and icon the same way setCategory_type
     * does.
     */
    public void setCategoryType(CategoryType mCategoryType) {
        category_type = mCategoryType.getValue();
        check();
    }

    /**
     * Each subclass chooses which of its stored ids identifies its category.
     */
    public abstract String getCategoryUniqueID();

    public void setCategory_type(int category_type) {
        this.category_type = category_type;
        check();
    }

    private void check() {
        // Converts the stored int back into a CategoryType and picks the pair. Several types share
        // a color: BuildingAndMaintence, GardenAndHome, TravelAccommodation and Entertainment all
        // use orange.
        switch(CategoryType.getValue(category_type)) {
            case Automotive:
                color = R.color.fab_overlay;
                icon = R.drawable.ic_garages;
                break;
            case BuildingAndMaintence:
                color = R.color.orange;
                icon = R.drawable.ic_building;
                break;
            case Services:
                color = R.color.batman_blue_alpha80;
                icon = R.drawable.ic_services;
                break;
            case GardenAndHome:
                color = R.color.orange;
                icon = R.drawable.ic_home_improvement;
                break;
            case HealthAndBeauty:
                color = R.color.primary;
                icon = R.drawable.ic_heart;
                break;
            case RealEstateAndProperty:
                color = R.color.green_dark;
                icon = R.drawable.ic_property;
                break;
            case SportHobbiesAndFitness:
                color = R.color.BlockRed;
                icon = R.drawable.ic_fitness;
                break;
            case TravelAccommodation:
                color = R.color.orange;
                icon = R.drawable.ic_travel;
                break;
            case Transportation:
                color = R.color.batman_blue_alpha80;
                icon = R.drawable.ic_transportation;
                break;
            case Entertainment:
                color = R.color.orange;
                icon = R.drawable.ic_entertainment;
                break;
            case ShoppingAndConvinenceStore:
                color = R.color.batman_blue_alpha80;
                icon = R.drawable.ic_shopping;
                break;
            case Scam:
                color = R.color.BlockRed;
                icon = R.drawable.ic_scammer;
                break;
            case Education:
                color = R.color.primary;
                icon = R.drawable.ic_school;
                break;
            case Government:
                color = R.color.green_dark;
                icon = R.drawable.ic_gava;
                break;
            // Derivative clears any color and icon left from a previous type, while the default
            // branch keeps whatever was set before.
            case Derivative:
                color = 0;
                icon = 0;
                break;
            default:
                break;
        }
    }

    public int getColor() {
        return color;
    }

    public int getIconImage() {
       return icon;
    }

    /**
     * Returns the raw title, which may be null. Subclasses that keep their own title also override
     * this.
     */
    @Override
    public String toString() {
        return title;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getParent_category_uniqueID() {
        return parent_category_uniqueID;
    }

    public void setParent_category_uniqueID(String parent_category_uniqueID) {
        this.parent_category_uniqueID = parent_category_uniqueID;
    }

}
