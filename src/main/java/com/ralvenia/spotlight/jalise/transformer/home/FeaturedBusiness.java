/*
 * DbObject subclass that only adds a public no-argument constructor.
 */
package com.ralvenia.spotlight.jalise.transformer.home;

import com.ralvenia.spotlight.jalise.models.DbObject;

public class FeaturedBusiness extends DbObject {

    public FeaturedBusiness() {
    }
}
