package com.ralvenia.spotlight.jalise.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.models.Caller;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.models.UserContact;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.util.ArrayList;
import java.util.List;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Every public read or write opens the database, works, and closes it again, all under one lock.
 */
public class PCCDbSource  {

	private SQLiteDatabase sqLiteDatabase;
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * Held around every open, query and close so one thread cannot close the database while
	 * another is still using it.
	 */
	private final Object lock;


	public List<CategoryReview> getReviewCategoriesForSubjectMatter(String SubjectMatterUniqueID)
	{
		Log.d("Spotlight Log: ", TAG + "> getReviewCategoriesForSubjectMatter");
		List<CategoryReview> ret = new ArrayList<CategoryReview>();

		Cursor cursor = null;
		// Errors are logged and swallowed, so the caller gets an empty list on failure, or the
		// rows read before it if it fails mid-loop.
		synchronized (lock) {
			try {

				openDatabase();

				// GROUP BY with no aggregates keeps one row per distinct location and category
				// pair.
				String theScript =
						"SELECT r.gps_location, rc.category_id"
								+ " FROM reviews r "
								+ " INNER JOIN reviews_categories rc "
								+ " ON r.uniqueID=rc.review_id"
								+ " WHERE r.subject_matter_id=?"
								+ " GROUP BY r.gps_location, rc.category_id";

				cursor = sqLiteDatabase.rawQuery(theScript, new String[]{SubjectMatterUniqueID});

				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						CategoryReview item = new CategoryReview();

						item.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
						item.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));

						// adding to list
						ret.add(item);
					} while (cursor.moveToNext());
				}
				else {
					Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if ((cursor != null) && (! cursor.isClosed())) cursor.close();
				} catch (Exception ignore) {}
				// Runs in finally so the database is closed even when the query throws; the cursor
				// is closed first because it reads from that database.
				closeDatabase();
			}
			return ret;
		}
	}



	/**
	 * Filters on the category_id held in reviews, while the returned category comes from
	 * reviews_categories.
	 */
	public List<SubjectMatterCategoryReviewSummary> getReviewCategoriesForCategory(String uniqueID)
	{
		Log.d("Spotlight Log: ", TAG + "> getReviewCategoriesForSubjectMatter");
		List<SubjectMatterCategoryReviewSummary> ret = new ArrayList<SubjectMatterCategoryReviewSummary>();

		Cursor cursor = null;
		synchronized (lock) {
			try {

				openDatabase();

				// One row per distinct location, category and subject matter combination.
				String theScript =
						"SELECT r.gps_location, r.subject_matter_id, rc.category_id"
								+ " FROM reviews r "
								+ " INNER JOIN reviews_categories rc "
								+ " ON r.uniqueID=rc.review_id"
								+ " WHERE r.category_id=?"
								+ " GROUP BY r.gps_location, rc.category_id, r.subject_matter_id";

				cursor = sqLiteDatabase.rawQuery(theScript, new String[]{uniqueID});

				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						SubjectMatterCategoryReviewSummary item = new SubjectMatterCategoryReviewSummary();
						item.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
						item.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
						item.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));

						// adding to list
						ret.add(item);
					} while (cursor.moveToNext());
				}
				else {
					Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if ((cursor != null) && (! cursor.isClosed())) cursor.close();
				} catch (Exception ignore) {}
				closeDatabase();
			}
			return ret;
		}
	}

	/**
	 * Same as the filtered query, but over every review.
	 */
	public List<SubjectMatterCategoryReviewSummary> getReviewCategoriesForAll()
	{
		Log.d("Spotlight Log: ", TAG + "> getReviewCategoriesForAll");
		List<SubjectMatterCategoryReviewSummary> ret = new ArrayList<SubjectMatterCategoryReviewSummary>();

		Cursor cursor = null;
		synchronized (lock) {
			try {

				openDatabase();

				String theScript =
						"SELECT r.gps_location, r.subject_matter_id, rc.category_id"
								+ " FROM reviews r "
								+ " INNER JOIN reviews_categories rc "
								+ " ON r.uniqueID=rc.review_id"
								+ " GROUP BY r.gps_location, rc.category_id, r.subject_matter_id";

				cursor = sqLiteDatabase.rawQuery(theScript, null);

				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						SubjectMatterCategoryReviewSummary item = new SubjectMatterCategoryReviewSummary();
						item.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
						item.setGps_location(cursor.getString(cursor.getColumnIndex("gps_location")));
						item.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));

						// adding to list
						ret.add(item);
					} while (cursor.moveToNext());
				}
				else {
					Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if ((cursor != null) && (! cursor.isClosed())) cursor.close();
				} catch (Exception ignore) {}
				closeDatabase();
			}
			return ret;
		}
	}


	/**
	 * Leaves location out, so reviews of the same subject and category collapse into one row
	 * whatever their location; gps_location stays unset on each item.
	 */
	public List<SubjectMatterCategoryReviewSummary> getReviewCategoriesForWithOutLoc()
	{
		Log.d("Spotlight Log: ", TAG + "> getReviewCategoriesForAll");
		List<SubjectMatterCategoryReviewSummary> ret = new ArrayList<SubjectMatterCategoryReviewSummary>();
		Cursor cursor = null;
		synchronized (lock) {
			try {

				openDatabase();

				String theScript =
						"SELECT r.subject_matter_id, rc.category_id"
								+ " FROM reviews r "
								+ " INNER JOIN reviews_categories rc "
								+ " ON r.uniqueID=rc.review_id"
								+ " GROUP BY rc.category_id, r.subject_matter_id";

				cursor = sqLiteDatabase.rawQuery(theScript, null);

				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						SubjectMatterCategoryReviewSummary item = new SubjectMatterCategoryReviewSummary();
						item.setCategory_uniqueid(cursor.getString(cursor.getColumnIndex("category_id")));
						item.setSubject_matter_uniqueid(cursor.getString(cursor.getColumnIndex("subject_matter_id")));

						// adding to list
						ret.add(item);
					} while (cursor.moveToNext());
				}
				else {
					Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if ((cursor != null) && (! cursor.isClosed())) cursor.close();
				} catch (Exception ignore) {}
				closeDatabase();
			}
			return ret;
		}
	}


	/**
	 * Rebuilds the stored rating summary for one subject matter from its raw reviews. With no
	 * reviews the grouped subquery returns no row, so nothing is written and the old summary
	 * stays.
	 */
	public void computeAggregatedForSubjectMatter( SubjectMatter subjectmatter)
	{
		// The average weights each count by its star value and divides by the total; 1.0 forces
		// real division, so 2 one-star and 1 five-star reviews give (2 + 5) / 3 = 2.33 rather than
		// 2. Stars outside 1 to 5 add to no bucket.
		String theScript =       "select *, (1.0 *(one_stars + (two_stars * 2) + (three_stars * 3) + (four_stars * 4) + (five_stars * 5)))/(one_stars + two_stars + three_stars + four_stars + five_stars) starRating,(one_stars + two_stars + three_stars + four_stars + five_stars) ratingsCount ";
		theScript = theScript + " from ( ";
		theScript = theScript + "    SELECT ";
		theScript = theScript + "        sum((CASE stars WHEN 1 THEN 1 ELSE 0 END)) AS one_stars,";
		theScript = theScript + "        sum((CASE stars WHEN 2 THEN 1 ELSE 0 END)) AS two_stars,";
		theScript = theScript + "        sum((CASE stars WHEN 3 THEN 1 ELSE 0 END)) AS three_stars,";
		theScript = theScript + "        sum((CASE stars WHEN 4 THEN 1 ELSE 0 END)) AS four_stars,";
		theScript = theScript + "        sum((CASE stars WHEN 5 THEN 1 ELSE 0 END)) AS five_stars,";
		theScript = theScript + "        GROUP_CONCAT(distinct(c.title)) AS title,";
		theScript = theScript + "        GROUP_CONCAT(distinct(r.created_by_user_id)) AS created_by_user_ids,";
		theScript = theScript + "        Max(r.creationDate) AS lastUpdateDate,";
		// Null locations become an empty entry, so they still appear in the comma-separated list
		// instead of being dropped by GROUP_CONCAT.
		theScript = theScript + "        GROUP_CONCAT(distinct(ifnull(r.gps_location,''))) AS gps_location";
		// The joins run before the sums, so a review linked to several categories is counted once
		// per link. A review with no category still counts once, with a null title.
		theScript = theScript + "   FROM reviews r left join reviews_categories rc on r.uniqueid =rc.review_id";
		theScript = theScript + "    left join Categories c on c.uniqueid =rc.category_id";
		theScript = theScript + "    where r.subject_matter_id=?";
		theScript = theScript + "    GROUP BY r.subject_matter_id ";
		theScript = theScript + " ) a";


		Cursor cursor = null;
		synchronized (lock) {
			try {

				openDatabase();

				cursor = sqLiteDatabase.rawQuery(theScript, new String[]{subjectmatter.getUniqueID()});

				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						float starRating = cursor.getFloat(cursor.getColumnIndex("starRating"));
						long ratingsCount = cursor.getLong(cursor.getColumnIndex("ratingsCount"));
						long one_stars = cursor.getLong(cursor.getColumnIndex("one_stars"));
						long two_stars = cursor.getLong(cursor.getColumnIndex("two_stars"));
						long three_stars = cursor.getLong(cursor.getColumnIndex("three_stars"));
						long four_stars = cursor.getLong(cursor.getColumnIndex("four_stars"));
						long five_stars = cursor.getLong(cursor.getColumnIndex("five_stars"));
						String title = cursor.getString(cursor.getColumnIndex("title"));
						String categorytype = cursor.getString(cursor.getColumnIndex("category_type"));
						String categoryparnet = cursor.getString(cursor.getColumnIndex("parent_category_id"));
						String gps_location = cursor.getString(cursor.getColumnIndex("gps_location"));
						String lastUpdateDate = cursor.getString(cursor.getColumnIndex("lastUpdateDate"));

						ContentValues cv = new ContentValues();
						cv.put("subject_matter_id", subjectmatter.getUniqueID());
						cv.put("gps_location", gps_location);
						cv.put("subjectmattername", subjectmatter.getSubjectmattername());
						cv.put("five_stars", five_stars);
						cv.put("four_stars", four_stars);
						cv.put("three_stars", three_stars);
						cv.put("two_stars", two_stars);
						cv.put("one_stars", one_stars);
						cv.put("total", ratingsCount);
						cv.put("average_stars", starRating);
						cv.put("title", title);
						cv.put("category_type", categorytype);
						cv.put("parent_category_id", categoryparnet);
						cv.put("lastUpdateDate", lastUpdateDate);

						// Update rewrites every row carrying this subject_matter_id; otherwise a
						// new row is inserted. Either way the stored summary is replaced, not
						// added to.
						if (isIndivSummaryLocExist(subjectmatter.getUniqueID())) {
							String where = "subject_matter_id=?";
							String whereArgs[] = {subjectmatter.getUniqueID()};

							// do the real update and remember the affected rows
							int affectedRows = sqLiteDatabase.update("aggreg_loc_reviews_categories_subject", cv, where, whereArgs);

							if (affectedRows > -1) {


							}
						} else {
							// do the actual insert
							long retid = sqLiteDatabase.insertOrThrow("aggreg_loc_reviews_categories_subject", "_id", cv);

							if (retid > 1) {

							}
						}
					} while (cursor.moveToNext());
				}
				else {
					Log.d("Spotlight Log: ", "Subject Matter Data is empty!");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if ((cursor != null) && (! cursor.isClosed())) cursor.close();
				} catch (Exception ignore) {}
				closeDatabase();
			}
		}

	}



	/**
	 * Stores the rating summary carried by the caller. A null rating writes nothing. category_type
	 * and parent_category_id are not set here, so an update leaves their previous values.
	 */
	public void saveFromCaller(Caller subjectmatter)
	{
		synchronized (lock) {
			try {

				openDatabase();

				// ZZ prints the zone offset with a colon, such as +01:00, after milliseconds.
				DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
				SubjectMatterCategoryReviewSummary rating = subjectmatter.getCallerRating();
				if (rating != null) {
					float starRating = rating.getStarRating();
					long ratingsCount = rating.getRatingCount();
					long one_stars = rating.getOne_stars();
					long two_stars = rating.getTwo_stars();
					long three_stars = rating.getThree_stars();
					long four_stars = rating.getFour_stars();
					long five_stars = rating.getFive_stars();
					String title = rating.getTitle();
					String gps_location = rating.getGps_location();
					String lastUpdateDate = dtf.print(rating.getLastUpdateDate());

					ContentValues cv = new ContentValues();
					cv.put("subject_matter_id", subjectmatter.getUniqueID());
					cv.put("gps_location", gps_location);
					cv.put("subjectmattername", subjectmatter.getSubjectmattername());
					cv.put("five_stars", five_stars);
					cv.put("four_stars", four_stars);
					cv.put("three_stars", three_stars);
					cv.put("two_stars", two_stars);
					cv.put("one_stars", one_stars);
					cv.put("total", ratingsCount);
					cv.put("average_stars", starRating);
					cv.put("title", title);
					cv.put("lastUpdateDate", lastUpdateDate);

					if (isIndivSummaryLocExist(subjectmatter.getUniqueID())) {
						String where = "subject_matter_id=?";
						String whereArgs[] = {subjectmatter.getUniqueID()};

						// do the real update
						sqLiteDatabase.update("aggreg_loc_reviews_categories_subject", cv, where, whereArgs);
					} else {
						// do the actual insert
						sqLiteDatabase.insertOrThrow("aggreg_loc_reviews_categories_subject", "_id", cv);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				closeDatabase();
			}
		}

	}

	/**
	 * Returns true when at least one contact row has this raw ID. Any error also yields false.
	 */
	private boolean isContactAlreadyInDB(UserContact contact) {
		Cursor cursor = null;
		boolean res = false;
		synchronized (lock) {
			try {

				openDatabase();

				String theScript = "SELECT * FROM contacts WHERE contactRawID=?";
				cursor = sqLiteDatabase.rawQuery(theScript,
						new String[]{contact.getContactRawID()});

				// On an empty result moveToFirst leaves the cursor after the last row, so
				// isAfterLast means not found.
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					res = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			} finally {
				try {
					if ((cursor != null) && (!cursor.isClosed()))
						cursor.close();
				} catch (Exception ignore) {
				}

				closeDatabase();
			}
			return res;
		}
	}
	/**
	 * Returns null when no contact matches or the query fails; when several rows share the raw ID
	 * only the first is read.
	 */
	public UserContact getContact(String contactRawID) {
		try {

			Log.d("Spotlight Log: ", TAG + "> getContact");
			UserContact ret = null;

			Cursor cursor = null;
			synchronized (lock) {
				try {

					openDatabase();

					String theScript = "SELECT * FROM contacts WHERE contactRawID =?";
					cursor = sqLiteDatabase.rawQuery(theScript, new String[]{contactRawID});

					if (cursor != null) cursor.moveToFirst();

					if (cursor != null && !cursor.isAfterLast()) {
						ret = new UserContact();
						ret.setContactname(cursor.getString(cursor.getColumnIndex("names")));
						ret.setContactRawID(cursor.getString(cursor.getColumnIndex("contactRawID")));
						ret.setPhonenumber(cursor.getString(cursor.getColumnIndex("number")));
						ret.setPhonetype(cursor.getString(cursor.getColumnIndex("type")));
						ret.setSubject_matter_user_id(cursor.getString(cursor.getColumnIndex("subject_matter_user_id")));
						ret.setOther_user_id(cursor.getString(cursor.getColumnIndex("other_user_id")));
						ret.setUpdateSequenceNumber(cursor.getInt(cursor.getColumnIndex("usn")));
						String datetime = cursor.getString(cursor.getColumnIndex("modificationDate"));
						// The stored modification date is kept as text and parsed back here.
						ret.setDateModified(CommonStuff.parseDateTime(datetime));
						cursor.moveToNext();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					Crashlytics.logException(ex);
				} finally {
					try {
						if ((cursor != null) && (!cursor.isClosed()))
							cursor.close();
					} catch (Exception ignore) {
					}

					closeDatabase();
				}
				return ret;
			}
		} catch (Throwable thrown) {
			// rethrow anything left unchecked
			throw rethrow$(thrown);
		}
	}

}
