/*
 * Keeps one sync marker per kind of record and reads and writes it through the PCCDbSource
 * singleton under a fixed table-name key. Each getter returns the stored value as a String, and
 * each saver takes a long, so any conversion, or any default for a key that was never saved,
 * happens inside PCCDbSource. A get and save pair share state only if both use the identical key
 * string, with the same spelling, case and spaces. The class is a lazily built singleton, and
 * apart from the context it captures on first use it holds no state of its own.
 */
package com.ralvenia.spotlight.jalise.managers;

import android.content.Context;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;

public class SyncManager {

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static SyncManager uniqInstance;
    private Context context;

    private SyncManager(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two instances. The
     * context is read from PCCApplication.context at that first call, so it must already be set by
     * then, and later calls never read it again.
     */
    public synchronized static SyncManager getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new SyncManager(PCCApplication.context);
        }

        return uniqInstance;
    }

    /**
     * Reads the marker stored under "callerInfo". saveCallerUSN writes the same key, so a value
     * saved after a sync is what the next read returns.
     */
    public String getCallerUSN() {
        return PCCDbSource.getInstance().getUSNForTable("callerInfo");
    }

    public void saveCallerUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("callerInfo", USN);
    }

    public String getUserUSN() {
        return PCCDbSource.getInstance().getUSNForTable("users");
    }

    public void saveUserUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("users", USN);
    }

    public String getCategoryUSN() {
        // This key is capitalised as "Categories", unlike most of the others, and saveCategoryUSN
        // must keep this exact form.
        return PCCDbSource.getInstance().getUSNForTable("Categories");
    }

    public void saveCategoryUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("Categories", USN);
    }

    public String getCommentUSN() {
        return PCCDbSource.getInstance().getUSNForTable("comments");
    }

    public void saveCommentUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("comments", USN);
    }

    public String getLikeUSN() {
        return PCCDbSource.getInstance().getUSNForTable("likes");
    }

    public void saveLikeUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("likes", USN);
    }

    public String getViewUSN() {
        return PCCDbSource.getInstance().getUSNForTable("views");
    }

    public void saveViewUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("views", USN);
    }

    public String getCatReviewUSN() {
        // Uses "reviews_categories", which is a different key from the review-request categories
        // marker below, so the two are tracked independently.
        return PCCDbSource.getInstance().getUSNForTable("reviews_categories");
    }

    public void saveCatReviewUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("reviews_categories", USN);
    }

    public String getCatRequestReviewUSN() {
        return PCCDbSource.getInstance().getUSNForTable("reviewRequestsCategories");
    }

    public void saveCatRequestReviewUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("reviewRequestsCategories", USN);
    }

    public String getSubjectMatterUSN() {
        return PCCDbSource.getInstance().getUSNForTable("subject_matters");
    }

    public void saveSubjectMatterUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("subject_matters", USN);
    }

    public String getSubjectMatterNumberUSN() {
        return PCCDbSource.getInstance().getUSNForTable("subject_matter_numbers");
    }

    public void saveSubjectMatterNumberUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("subject_matter_numbers", USN);
    }

    public String getReviewUSN() {
        return PCCDbSource.getInstance().getUSNForTable("reviews");
    }

    public void saveReviewUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("reviews", USN);
    }

    public String getReviewRequestFMUSN() {
        return PCCDbSource.getInstance().getUSNForTable("reviewRequestsFM");
    }

    public void saveReviewRequestFMUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("reviewRequestsFM", USN);
    }

    public void saveContactUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("contacts", USN);
    }

    public String getContactUSN() {
        return PCCDbSource.getInstance().getUSNForTable("contacts");
    }

    public void saveContactServerDetailsUSN(long USN) {
        // This key contains spaces and its own spelling. getContactServerDetailsUSN reads the
        // identical string, so both must change together or the saved value will no longer be
        // found.
        PCCDbSource.getInstance().saveUSN("Contants in server", USN);
    }

    public String getContactServerDetailsUSN() {
        return PCCDbSource.getInstance().getUSNForTable("Contants in server");
    }

    public String getCallSMSlogUSN() {
        return PCCDbSource.getInstance().getUSNForTable("call_sms_log");
    }

    public void saveCallSMSlogUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("call_sms_log", USN);
    }

    public String getNotificationUSN() {
        return PCCDbSource.getInstance().getUSNForTable("notifications");
    }

    public void saveNotificationUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("notifications", USN);
    }

    public String getSubjectMatterViewUSN() {
        return PCCDbSource.getInstance().getUSNForTable("subject_matter_views");
    }

    public void saveSubjectMatterViewUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("subject_matter_views", USN);
    }

    public String getSubjectMatterLikeUSN() {
        return PCCDbSource.getInstance().getUSNForTable("subject_matter_likes");
    }

    public void saveSubjectMatterLikeUSN(long USN) {
        PCCDbSource.getInstance().saveUSN("subject_matter_likes", USN);
    }
}
