package com.ralvenia.spotlight.jalise.server;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;

import java.util.List;

/**
 * A search result row that carries its own view type: 1 is a place, 2 a header with category
 * panels (listCategories).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResultWithCat extends SubjectMatterSearchResult {

    private int datatype;
    private List<Category> listCategories;

    public int getDatatype() {
        return datatype;
    }

    public List<Category> getListCategories() {
        return listCategories;
    }
}
