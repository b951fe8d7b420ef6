package com.ralvenia.spotlight.jalise.server;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;

import java.io.Serializable;
import java.util.List;

/**
 * One block of the home screen: datatype says which kind of block it is (the view type of
 * TopPickItemAdapter), toppicks holds its places.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeScreenResults implements Serializable {

    private int datatype;
    private List<SubjectMatterSearchResult> toppicks;

    public int getDatatype() {
        return datatype;
    }

    public List<SubjectMatterSearchResult> getToppicks() {
        return toppicks;
    }
}
