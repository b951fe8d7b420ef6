/*
 * Per-category review summary for one subject matter. It holds the subject matter's name, photo
 * path, phone numbers, location, last update time and the rating count for each star level.
 * fromCursor fills it from one row of an Android Cursor and then derives the total number of
 * ratings and the average star rating from the five counts. The count setters do not recompute
 * these two values, so changing a count afterwards leaves them stale until they are set again.
 * getRatingHistogram returns a new array with five stars first.
 */
package com.ralvenia.spotlight.jalise.models;

import android.database.Cursor;

import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.io.Serializable;

import org.joda.time.DateTime;

public class SubjectMatterCategoryReviewSummary extends CategoryBase implements Serializable {

    private String category_uniqueid, subject_matter_uniqueid, subjectmattername, photopath;
    private String phonenumbers, gps_location;
    /**
     * All five counts start at 0, so an object that never went through fromCursor reports an empty
     * histogram.
     */
    private int five_stars = 0, four_stars = 0, three_stars = 0, two_stars = 0, one_stars = 0;

    private long ratingsCount;
    private float starRating;

    private DateTime lastUpdateDate;

    public float getStarRating() {
        return starRating;
    }

    public long getRatingCount() {
        return ratingsCount;
    }

    /**
     * Index 0 holds the five-star count and index 4 the one-star count. The array is freshly built
     * on each call, so writing to it does not change this summary.
     */
    public int[] getRatingHistogram() {
        return new int[] {five_stars, four_stars, three_stars, two_stars, one_stars};
    }

    public void setStarRating(float starRating) {
        this.starRating = starRating;
    }

    public void setRatingsCount(long ratingsCount) {
        this.ratingsCount = ratingsCount;
    }

    public String getCategory_uniqueid() {
        return category_uniqueid;
    }

    public void setCategory_uniqueid(String category_uniqueid) {
        this.category_uniqueid = category_uniqueid;
    }

    public String getSubject_matter_uniqueid() {
        return subject_matter_uniqueid;
    }

    public void setSubject_matter_uniqueid(String subject_matter_uniqueid) {
        this.subject_matter_uniqueid = subject_matter_uniqueid;
    }

    public String getSubjectmattername() {
        return subjectmattername;
    }

    public void setSubjectmattername(String subjectmattername) {
        this.subjectmattername = subjectmattername;
    }

    public String getPhotopath() {
        return photopath;
    }

    public void setPhotopath(String photopath) {
        this.photopath = photopath;
    }

    public String getPhonenumbers() {
        return phonenumbers;
    }

    public void setPhonenumbers(String phonenumbers) {
        this.phonenumbers = phonenumbers;
    }

    public int getFive_stars() {
        return five_stars;
    }

    public void setFive_stars(int five_stars) {
        this.five_stars = five_stars;
    }

    public int getFour_stars() {
        return four_stars;
    }

    public void setFour_stars(int four_stars) {
        this.four_stars = four_stars;
    }

    public int getThree_stars() {
        return three_stars;
    }

    public void setThree_stars(int three_stars) {
        this.three_stars = three_stars;
    }

    public int getTwo_stars() {
        return two_stars;
    }

    public void setTwo_stars(int two_stars) {
        this.two_stars = two_stars;
    }

    public int getOne_stars() {
        return one_stars;
    }

    public void setOne_stars(int one_stars) {
        this.one_stars = one_stars;
    }

    @Override
    public String getGps_location() {
        return gps_location;
    }

    @Override
    public void setGps_location(String gps_location) {
        this.gps_location = gps_location;
    }

    public DateTime getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(DateTime lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    @Override
    public String getCategoryUniqueID() {
        return category_uniqueid;
    }

    /**
     * The cursor must already be on a row, and every column named here must be present, since
     * getColumnIndex gives -1 for a missing name.
     */
    public static SubjectMatterCategoryReviewSummary fromCursor(Cursor c1) {
        SubjectMatterCategoryReviewSummary summary = new SubjectMatterCategoryReviewSummary();
        // The subject matter id comes from the column named uniqueID, and the category id from
        // category_id.
        summary.setSubject_matter_uniqueid(c1.getString(c1.getColumnIndex("uniqueID")));
        summary.setCategory_uniqueid(c1
                .getString(c1.getColumnIndex("category_id")));
        // Title, alias, category type and parent category id go through setters inherited from
        // CategoryBase.
        summary.setTitle(c1.getString(c1.getColumnIndex("title")));
        summary.setAlias(c1.getString(c1.getColumnIndex("alias")));
        summary.setCategory_type(c1.getInt(c1
                .getColumnIndex("category_type")));
        summary.setParent_category_uniqueID(c1
                .getString(c1.getColumnIndex("parent_category_id")));
        summary.setPhotopath(c1.getString(c1.getColumnIndex("photopath")));
        summary.setPhonenumbers(c1.getString(c1
                .getColumnIndex("phonenumbers")));
        summary.setSubjectmattername(c1.getString(c1.getColumnIndex("subjectmattername")));
        summary.setFive_stars(c1.getInt(c1.getColumnIndex("five_stars")));
        summary.setFour_stars(c1.getInt(c1.getColumnIndex("four_stars")));
        summary.setThree_stars(c1.getInt(c1
                .getColumnIndex("three_stars")));
        summary.setTwo_stars(c1.getInt(c1.getColumnIndex("two_stars")));
        summary.setOne_stars(c1.getInt(c1.getColumnIndex("one_stars")));

        String lastDate = c1.getString(c1.getColumnIndex("lastUpdateDate"));
        DateTime update = CommonStuff.parseDateTime(lastDate);
        summary.setLastUpdateDate(update);

        // The five counts are added as ints and only then widened to long, so a sum beyond
        // Integer.MAX_VALUE wraps before it is stored.
        long all = (summary.getFive_stars() + summary.getFour_stars() + summary.getThree_stars() + summary.getTwo_stars() + summary.getOne_stars());
        // Each count is weighted by its star level. For example, one five-star, three four-star
        // and one three-star rating give all = 5 and totalval = 5 + 12 + 3 = 20.
        long totalval = ((5 * summary.getFive_stars()) + (4 * summary.getFour_stars()) + (3 * summary.getThree_stars()) + (2 * summary.getTwo_stars()) + summary.getOne_stars());

        summary.setRatingsCount(all);
        // The average is sum divided by count, so the example above gives 20/5 = 4.0. With no
        // ratings it is 0.
        summary.setStarRating(all == 0 ? 0f : (float)((double)totalval * 1.0 / (double)all));

        return summary;
    }
}
