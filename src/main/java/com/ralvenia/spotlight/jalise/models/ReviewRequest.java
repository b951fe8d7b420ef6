/*
 * Holds one request for reviews: who sent it, its text, and the subject matter it concerns. The
 * subject matter is stored both as an object and as a unique id string. It also holds a serviced
 * flag, counters for reviews created, rejected and pending, and two lists: the users asked and the
 * categories attached. Every member is a plain getter or setter, and nothing here derives one
 * field from another.
 */
package com.ralvenia.spotlight.jalise.models;

import java.util.ArrayList;
import java.util.List;

public class ReviewRequest extends DbObject {

    private String fromUserID;
    private String reviewRequestText;
    private SubjectMatter subjectMatter;
    /**
     * The id string is set separately from subjectMatter, and nothing in this class keeps the two
     * in step.
     */
    private String subject_matter_uniqueid;
    private boolean serviced;

    /**
     * All three counters start at 0 and change only through their setters, with no check that they
     * add up to anything.
     */
    private int numberOfReviewsCreated, numberOfReviewsRejected, numberOfReviewsPending;

    /**
     * Both lists start empty, so their getters return null only if a setter was given null.
     * Getters hand back the live list, so a caller adding to it changes this request, and setters
     * keep the list passed in.
     */
    private List<ReviewRequestUser> requestedUsers = new ArrayList<ReviewRequestUser>();
    private List<CategoryForReviewRequest> categories = new ArrayList<CategoryForReviewRequest>();

    public List<CategoryForReviewRequest> getCategories() {
        return categories;
    }
    public void setCategories(List<CategoryForReviewRequest> categories) {
        this.categories = categories;
    }
    public List<ReviewRequestUser> getRequestedUsers() {
        return requestedUsers;
    }
    public void setRequestedUsers(List<ReviewRequestUser> requestedUsers) {
        this.requestedUsers = requestedUsers;
    }
    public String getReviewRequestText() {
        return reviewRequestText;
    }
    public void setReviewRequestText(String reviewRequestText) {
        this.reviewRequestText = reviewRequestText;
    }
    public SubjectMatter getSubjectMatter() {
        return subjectMatter;
    }
    public void setSubjectMatter(SubjectMatter subjectMatter) {
        this.subjectMatter = subjectMatter;
    }
    public String getSubject_matter_uniqueid() {
        return subject_matter_uniqueid;
    }
    public void setSubject_matter_uniqueid(String subject_matter_uniqueid) {
        this.subject_matter_uniqueid = subject_matter_uniqueid;
    }
    public String getFromUserID() {
        return fromUserID;
    }
    public void setFromUserID(String fromUserID) {
        this.fromUserID = fromUserID;
    }
    public boolean getServiced() {
        return serviced;
    }
    public void setServiced(boolean serviced) {
        this.serviced = serviced;
    }
    public int getNumberOfReviewsCreated() {
        return numberOfReviewsCreated;
    }
    public void setNumberOfReviewsCreated(int numberOfReviewsCreated) {
        this.numberOfReviewsCreated = numberOfReviewsCreated;
    }
    public int getNumberOfReviewsPending() {
        return numberOfReviewsPending;
    }
    public void setNumberOfReviewsPending(int numberOfReviewsPending) {
        this.numberOfReviewsPending = numberOfReviewsPending;
    }
    public int getNumberOfReviewsRejected() {
        return numberOfReviewsRejected;
    }
    public void setNumberOfReviewsRejected(int numberOfReviewsRejected) {
        this.numberOfReviewsRejected = numberOfReviewsRejected;
    }
}
