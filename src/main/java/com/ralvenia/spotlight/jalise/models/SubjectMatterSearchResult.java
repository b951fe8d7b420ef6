/*
 * Extends SubjectMatter with the fields a search hit carries: a score, a distance, a rank, a star
 * rating with its count, and a Distance_Matrix. Each field is only stored and returned through its
 * getter and setter, with no checks or derived values.
 */
package com.ralvenia.spotlight.jalise.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralvenia.spotlight.jalise.models.distances.Distance_Matrix;

/**
 * Unknown JSON properties are skipped instead of failing the read, so a payload with extra keys
 * still binds to the known fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubjectMatterSearchResult extends SubjectMatter {

    private float rs_score;
    private float distance;
    private int rank;
    private float starRating;
    private int ratingsCount;

    /**
     * The setter keeps the passed matrix by reference, so later changes to that object show
     * through this result.
     */
    private Distance_Matrix distances;

    public float getRs_score() {
        return rs_score;
    }

    public void setRs_score(float rs_score) {
        this.rs_score = rs_score;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public float getStarRating() {
        return starRating;
    }

    public void setStarRating(float starRating) {
        this.starRating = starRating;
    }

    public int getRatingsCount() {
        return ratingsCount;
    }

    public void setRatingsCount(int ratingsCount) {
        this.ratingsCount = ratingsCount;
    }

    public Distance_Matrix getDistances() {
        return distances;
    }

    public void setDistances(Distance_Matrix distances) {
        this.distances = distances;
    }
}
