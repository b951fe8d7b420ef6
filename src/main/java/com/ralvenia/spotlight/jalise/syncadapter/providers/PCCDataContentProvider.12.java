package com.ralvenia.spotlight.jalise.syncadapter.providers;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Keeps per-subject-matter, per-category review summaries in step with the reviews held in the
 * local SQLite database.
 */
public class PCCDataContentProvider extends ContentProvider {

    private static final String TAG = PCCDataContentProvider.class.getSimpleName();

    private SQLiteDatabase sqLiteDatabase;

    /**
     * Returns true when a summary row already exists for this subject matter and category pair.
     * Any query error is logged and yields false, so the caller then inserts instead of updating.
     */
    private boolean isSummaryExist(SubjectMatterCategoryReviewSummary data) {
        Log.d("Spotlight Log: ", TAG + "> isSummaryExist");
        Boolean isCategoryReviewPresent = false;
        Cursor cursor = null;
        try {
            String criteria = "subject_matter_id"
                    + "=? AND "
                    + "category_id"
                    + "=?";
            String[] selectionArgs = new String[]{data.getSubject_matter_uniqueid(),
                    data.getCategory_uniqueid()};
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM "+
                                    "reviews_categories_subject"
                                    +" WHERE "+criteria
                                  , selectionArgs);
            // moveToFirst on an empty result leaves the cursor after the last row, so isAfterLast
            // being false means at least one row matched.
            cursor.moveToFirst();
            if (cursor.isAfterLast() == false) {
                isCategoryReviewPresent = true;
            }
        } catch(Exception ex){
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
                try {
                    if(cursor!=null&& !cursor.isClosed()){
                        cursor.close();
                    }
                } catch(Exception ex){

                }
        }
        return isCategoryReviewPresent;
    }

    /**
     * Summary rows are written through this provider's own update and insert using this URI, not
     * with direct SQL.
     */
    public static Uri LOADED_SUBJECT_MATTER_REVIEWS_CATEGORY_URI = Uri.withAppendedPath(
            PCCDataContentProvider.CONTENT_URI, "reviews_categories/Categories/subject_matters");


    /**
     * Upserts one summary row keyed by subject matter id and category id. Only the ids, the five
     * star buckets and the last update date are written. Star rating, ratings count, title, alias,
     * name and phone numbers set on the summary are not stored here.
     */
    public void saveSubjectMatterCategoryReviewSummary(SubjectMatterCategoryReviewSummary data) {
        Log.d("Spotlight Log: ", TAG + "> saveSubjectMatterCategoryReviewSummary");
        // Produces milliseconds plus an offset written with a colon, such as +01:00.
        DateTimeFormatter frmt1 = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
        ContentValues values = new ContentValues();
        values.put("subject_matter_id",
                data.getSubject_matter_uniqueid());
        values.put("category_id",
                data.getCategory_uniqueid());
        values.put("five_stars",
                data.getFive_stars());
        values.put("four_stars",
                data.getFour_stars());
        values.put("three_stars",
                data.getThree_stars());
        values.put("two_stars",
                data.getTwo_stars());
        values.put("one_stars",
                data.getOne_stars());
        // With no date, the column is left out of the values, so an update keeps the stored date
        // rather than clearing it.
        if (data.getLastUpdateDate() != null) {
            values.put("lastUpdateDate",
                    data.getLastUpdateDate().toString(frmt1));
        }

        // The existence check and the write are separate statements, so two callers saving the
        // same pair at once can both insert.
        Boolean isUserPresent = isSummaryExist(data);
        if (isUserPresent) {
            String criteria = "subject_matter_id"
                    + "=? AND "
                    + "category_id"
                    + "=? ";
            String[] selectionArgs = new String[]{data.getSubject_matter_uniqueid(),
                    data.getCategory_uniqueid()};
            this.update(LOADED_SUBJECT_MATTER_REVIEWS_CATEGORY_URI, values, criteria, selectionArgs);

        } else {
            insert(LOADED_SUBJECT_MATTER_REVIEWS_CATEGORY_URI, values);
        }

    }
    /**
     * Loads only uniqueID, stars, creationDate and updateDate of the reviews filed under one
     * category of one subject matter. Never returns null. On a query error the list holds the rows
     * read before it.
     */
    public ArrayList<Review> getReviewsLight(String subject_matter_id,String category_id) {
        ArrayList<Review> respReviewsList = new ArrayList<Review>();
        Log.d("Spotlight Log: ", TAG + "> getReviewsLight");
        Cursor cursor = null;
        try {
            // A review is returned once per matching reviews_categories row. If a review is linked
            // to the same category twice, it is counted twice by the summary code.
            String sb = "SELECT r.* FROM subject_matters sm "
                    + " INNER JOIN reviews r ON sm.uniqueID=r.subject_matter_id"
                    + " INNER JOIN reviews_categories rc "
                    + " ON r.uniqueID = rc.review_id"
                    + " WHERE r.subject_matter_id=? "
                    + " AND rc.category_id=?";
            // Sorts by review_rank ascending. Only creationDate is descending.
            sb = sb + " order by r.review_rank, r.creationDate desc";
            Log.d("Spotlight Log: ", sb);
            String[] args = new String[]{subject_matter_id, category_id};

            cursor = sqLiteDatabase.rawQuery(sb, args);
            if (cursor.moveToFirst()) {
                do {
                    Review respData = new Review();
                    respData.setUniqueID( cursor.getString(cursor.getColumnIndex("uniqueID")));
                    respData.setStars(cursor.getInt(cursor.getColumnIndex("stars")));
                    String creationDate = cursor.getString(cursor.getColumnIndex("creationDate"));
                    String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                    respData.setCreatedDate(CommonStuff.parseDateTime(creationDate));
                    respData.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                    respReviewsList.add(respData);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Review Data is empty!");
            }
        } catch(Exception ex){
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
                try {
                    if(cursor!=null&& !cursor.isClosed()){
                        cursor.close();
                    }
                } catch(Exception ex){

                }
        }
        return respReviewsList;
    }

    /**
     * Recomputes the category summaries of one subject matter, taking the categories from
     * the cached review instead of loading them from the database.
     * @param cache_key key of the review in PCCCommonCache
     */
    public void computeSummaryForSubjectMatters(long cache_key) {
        // The cached object must be a Review. A missing key or another type fails here before
        // anything is saved.
        Review passedlastupdatedreview = (Review)PCCCommonCache.get(cache_key);

        SubjectMatter zxSubjectMatter = this.getSubjectMatterFromCache(passedlastupdatedreview.getSubject_matter_uniqueid());

        // Only the categories carried by the cached review are recomputed. Other categories of the
        // subject matter keep their stored summaries.
        List<CategoryReview> catlist = passedlastupdatedreview.getCategories();
        for (CategoryReview crev : catlist) {
            SubjectMatterCategoryReviewSummary summarydata = null;
            List<Review> reviewlist = getReviewsLight(passedlastupdatedreview.getSubject_matter_uniqueid(), crev.getCategory_uniqueid());
            summarydata = new SubjectMatterCategoryReviewSummary();
            summarydata.setCategory_uniqueid(crev.getCategory_uniqueid());
            summarydata.setAlias(crev.getAlias());
            summarydata.setTitle(crev.getTitle());
            summarydata.setRatingsCount(reviewlist.size());
            summarydata.setSubjectmattername(zxSubjectMatter.getSubjectmattername());
            summarydata.setPhonenumbers(zxSubjectMatter.getPhoneNumbers());
            summarydata.setSubject_matter_uniqueid(passedlastupdatedreview.getSubject_matter_uniqueid());

            DateTime lastupdateedtime = null;
            // Keeps the latest update date seen. It stays null when there are no reviews, and then
            // no date is written by the save.
            for (Review rev : reviewlist) {

                if (lastupdateedtime == null) {
                    lastupdateedtime = rev.getUpdatedDate();
                } else if (lastupdateedtime.isBefore(rev.getUpdatedDate())) {
                    lastupdateedtime = rev.getUpdatedDate();
                }


                // Stars outside 1 to 5 hit no bucket and add nothing to the total, yet still count
                // in the divisor. For example, ratings 5 and 0 give 5 / 2 = 2.5.
                switch (rev.getStars()) {
                    case 5:
                        summarydata.setFive_stars(summarydata.getFive_stars() + 1);
                        break;
                    case 4:
                        summarydata.setFour_stars(summarydata.getFour_stars() + 1);
                        break;
                    case 3:
                        summarydata.setThree_stars(summarydata.getThree_stars() + 1);
                        break;
                    case 2:
                        summarydata.setTwo_stars(summarydata.getTwo_stars() + 1);
                        break;
                    case 1:
                        summarydata.setOne_stars(summarydata.getOne_stars() + 1);
                        break;
                }// end of switch

            }// end of review loop
            summarydata.setLastUpdateDate(lastupdateedtime);
            // Weighted sum of the buckets. For example, two 5-star reviews and one 3-star review
            // give 13, and 13 / 3 averages about 4.33.
            long totalval = (summarydata.getFive_stars() * 5 + summarydata.getFour_stars() * 4 +
                    summarydata.getThree_stars() * 3 + summarydata.getTwo_stars() * 2
                    + summarydata.getOne_stars() * 1);
            if (reviewlist.size() > 0) {

                double averageratings = (totalval * 1.0) /(reviewlist.size());
                summarydata.setStarRating((float)averageratings);
            } else {
                // With no stored reviews in this category, the cached review's own stars stand in
                // as the rating. The no-argument variant uses 0 in this case.
                summarydata.setStarRating(passedlastupdatedreview.getStars());
            }
            //save the summary in database
            this.saveSubjectMatterCategoryReviewSummary(summarydata);
        }// end of for CategoryReview

       }

    /**
     * Recomputes summaries for every subject matter and every category found through its reviews.
     * The cost grows with subject matters times category rows.
     */
    public void computeSummaryForSubjectMatters() {
        List<SubjectMatter> subjectMatterList= this.getSubjectMatters();
        for (SubjectMatter subjectMatter : subjectMatterList) {
            SubjectMatterCategoryReviewSummary summarydata = null;
            // A category appears once per review tagged with it, so the same summary can be
            // recomputed and saved several times. Each save overwrites the same row with the same
            // counts.
            List<CategoryReview> catlist= getCategoriesForSubject(subjectMatter.getUniqueID());
            for (CategoryReview crev : catlist) {
                List<Review> reviewlist = getReviewsLight(subjectMatter.getUniqueID(), crev.getCategory_uniqueid());
                summarydata = new SubjectMatterCategoryReviewSummary();
                summarydata.setCategory_uniqueid(crev.getCategory_uniqueid());
                summarydata.setAlias(crev.getAlias());
                summarydata.setTitle(crev.getTitle());
                summarydata.setRatingsCount(reviewlist.size());
                summarydata.setSubjectmattername(subjectMatter.getSubjectmattername());
                summarydata.setPhonenumbers(subjectMatter.getPhoneNumbers());
                summarydata.setSubject_matter_uniqueid(subjectMatter.getUniqueID());

                DateTime lastupdateedtime = null;
                for (Review rev : reviewlist) {

                    if (lastupdateedtime == null) {
                        lastupdateedtime = rev.getUpdatedDate();
                    } else if (lastupdateedtime.isBefore(rev.getUpdatedDate())) {
                        lastupdateedtime = rev.getUpdatedDate();
                    }


                    switch (rev.getStars()) {
                        case 5:
                            summarydata.setFive_stars(summarydata.getFive_stars() + 1);
                            break;
                        case 4:
                            summarydata.setFour_stars(summarydata.getFour_stars() + 1);
                            break;
                        case 3:
                            summarydata.setThree_stars(summarydata.getThree_stars() + 1);
                            break;
                        case 2:
                            summarydata.setTwo_stars(summarydata.getTwo_stars() + 1);
                            break;
                        case 1:
                            summarydata.setOne_stars(summarydata.getOne_stars() + 1);
                            break;
                    }// end of switch

                }// end of review loop
                summarydata.setLastUpdateDate(lastupdateedtime);
                long totalval = (summarydata.getFive_stars() * 5 + summarydata.getFour_stars() * 4 +
                        summarydata.getThree_stars() * 3 + summarydata.getTwo_stars() * 2
                        + summarydata.getOne_stars() * 1);
                if (reviewlist.size() > 0) {

                    double averageratings = (totalval * 1.0) / (reviewlist.size());
                    summarydata.setStarRating((float) averageratings);
                } else {
                    summarydata.setStarRating(0);
                }
                //save the summary in database
                this.saveSubjectMatterCategoryReviewSummary(summarydata);
            }
        }

    }

    /**
     * Returns one entry per reviews_categories row of the subject matter's reviews, joined with
     * the category's title, alias, type and parent. The result is not distinct by category. It is
     * empty when nothing matches. On error it holds the rows read before the error.
     */
    public List<CategoryReview> getCategoriesForSubject(String subject_matter_uniqueid) {
        Log.d("Spotlight Log: ", TAG + "> getCategoriesForSubject");
        ArrayList<CategoryReview> categoryReviewList = new ArrayList<CategoryReview>();
        Cursor cursor = null;
        try {
            String query = "SELECT rc.*, " +
                    " c.title" +
                    ",c.alias" +
                    ", c.category_type" +
                    ",c.parent_category_id" +
            " FROM reviews_categories rc "+
            " INNER JOIN Categories c "+
            " ON rc.category_id= c.uniqueID" +
                    " INNER JOIN reviews r "+
                    " ON rc.review_id= r.uniqueID"+
            " WHERE r.subject_matter_id =?";

            String[] tableArgs = new String[]{subject_matter_uniqueid};

            // Query the SQLite database.
            cursor = sqLiteDatabase.rawQuery(query, tableArgs);

            if (cursor.moveToFirst()) {
                do {
                    CategoryReview respData = new CategoryReview();
                    // Only rc.* supplies uniqueID and the date and user columns, so these are the
                    // reviews_categories row's values, not the Categories row's.
                    respData.setUniqueID( cursor.getString(cursor.getColumnIndex("uniqueID")));
                    respData.setReview_uniqueid( cursor.getString(cursor.getColumnIndex("review_id")));

                    respData.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));

                    respData.setTitle( cursor.getString(cursor.getColumnIndex("title")));
                    respData.setAlias( cursor.getString(cursor.getColumnIndex("alias")));
                    respData.setParent_category_uniqueID( cursor.getString(cursor.getColumnIndex("parent_category_id")));
                    respData.setCategory_type(cursor.getInt(cursor.getColumnIndex("category_type")));
                    String lastsynctime = cursor.getString(cursor.getColumnIndex("lastSyncTime"));
                    respData.setLastsynchedtime(CommonStuff.parseDateTime(lastsynctime));
                    respData.setGps_location( cursor.getString(cursor.getColumnIndex("gps_location")));
                    String creationDate = cursor.getString(cursor.getColumnIndex("createdDate"));
                    String updatedDate = cursor.getString(cursor.getColumnIndex("updateDate"));
                    respData.setCreatedDate(CommonStuff.parseDateTime(creationDate));
                    respData.setUpdatedDate(CommonStuff.parseDateTime(updatedDate));
                    respData.setCreated_by_user_id(cursor.getString(cursor.getColumnIndex("created_by_user_id")));
                    respData.setUpdated_by_user_id(cursor.getString(cursor.getColumnIndex("updated_by_user_id")));
                    respData.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("updateSequenceNumber")));



                    categoryReviewList.add(respData);
                } while (cursor.moveToNext());
            } else {
                Log.d("Spotlight Log: ", "Category Data for Review is empty!");
            }
        } catch(Exception ex){
            ex.printStackTrace();
            Crashlytics.logException(ex);
        } finally {
                try {
                    if(cursor!=null&& !cursor.isClosed()){
                        cursor.close();
                    }
                } catch(Exception ex){

                }
        }
        return categoryReviewList;
    }


}
