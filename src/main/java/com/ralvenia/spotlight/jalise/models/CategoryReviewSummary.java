/*
 * Holds a category's title, alias and unique id as private fields only.
 */
package com.ralvenia.spotlight.jalise.models;

public class CategoryReviewSummary {
    private String title ;
    private String alias ;
    private String category_uniqueid ;
}
