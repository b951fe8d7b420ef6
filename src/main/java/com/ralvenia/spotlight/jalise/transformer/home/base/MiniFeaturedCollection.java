/*
 * Holds a list of featured items next to a count that is stored separately, so the count need not
 * equal the list's size; the getters return both as given.
 */
package com.ralvenia.spotlight.jalise.transformer.home.base;

import java.util.List;

public class MiniFeaturedCollection<T> {

    private int count;
    private List<T> featuredStuff;

    public MiniFeaturedCollection(List<T> featuredStuff, int count) {
        this.count = count;
        this.featuredStuff = featuredStuff;
    }

    public List<T> getFeaturedStuff() {
        return featuredStuff;
    }

    public int getCount() {
        return count;
    }
}
