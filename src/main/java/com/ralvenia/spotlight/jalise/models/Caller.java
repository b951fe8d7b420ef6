/*
 * A SubjectMatter with a phone number, an optional top review and an optional rating summary. The
 * display helpers read from that summary and fall back to fixed defaults when it is null. A caller
 * without ratings therefore still renders, with no categories, "0.0", empty texts and a count of
 * 0.
 */
package com.ralvenia.spotlight.jalise.models;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.utils.StringUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Details about the Caller
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Caller extends SubjectMatter implements Serializable {
    private SubjectMatterCategoryReviewSummary callerRating;
    private String telephoneNumber;
    private Review topReview;

    @Override
    public List<? extends CategoryBase> getCategories() {
        if (callerRating == null) {
            return Collections.emptyList();
        }
        // The category ids come from the summary as one string, and CategoryManager resolves them
        // into category objects.
        String ids = callerRating.getCategory_uniqueid();
        return CategoryManager.getInstance().getCategoriesFromIDs(ids);
    }

    public String getInitials() {
        StringBuilder nam = new StringBuilder();
        // After the first non-space character of each word, the pattern matches the rest of that
        // word plus the whitespace after it, so the split keeps only first letters. For example,
        // "John Smith" splits into "J" and "S", giving "JS". This needs a non-null name.
        String[] letters = getSubjectmattername().split("(?<=[\\S])[\\S]*\\s*");

        for (String letter: letters) {
            nam.append(letter);
        }

        return nam.toString();
    }

    /**
     * Formats to one decimal place in the default locale, so 3.75 becomes "3.8".
     */
    public String getRatingAverage() {
        return callerRating != null? String.format("%.1f", callerRating.getStarRating()): "0.0";
    }

    public String getCategoriesText() {
        return callerRating != null? callerRating.getTitle(): "";
    }

    public String getLocationText() {
        return callerRating != null? callerRating.getGps_location(): "";
    }

    public Drawable getSpamCountDrawable() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
        shapeDrawable.getPaint().setColor(getRatingCount());

        return shapeDrawable;
    }

    /**
     * Caps the count at 99, so 150 ratings gives 99, and a missing summary gives 0.
     */
    public int getRatingCount() {
        return callerRating != null? (callerRating.getRatingCount() > 99? 99 : (int) callerRating.getRatingCount()): 0;
    }

    public boolean hasName() {
        return StringUtil.hasValue(getSubjectmattername());
    }

    public SubjectMatterCategoryReviewSummary getCallerRating() {
        return callerRating;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public void setTelephoneNumber(String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    public void setCallerRating(SubjectMatterCategoryReviewSummary callerRating) {
        this.callerRating = callerRating;
    }

    public Review getTopReview() {
        return topReview;
    }

    public void setTopReview(Review topReview) {
        this.topReview = topReview;
    }

    /**
     * A non-static inner class, so each instance needs an enclosing Caller to be created.
     */
    public class LastInteraction {
        public String type;
        public String time;
        public long duration;

        public LastInteraction(String type, String time, long duration) {
            this.type = type;
            this.time = time;
            this.duration = duration;
        }

        public String getTime() {
            return time;
        }

        public int getTypeCode() {
            return 0;
        }

        @Override
        public String toString() {
            return "LastInteraction{" +
                    "mDuration=" + duration +
                    ", mType='" + type + '\'' +
                    ", mTime='" + time + '\'' +
                    '}';
        }
    }
}
