/*
 * Rebuilds per-category review summaries (star counts, average rating, latest update date) from
 * the stored reviews and saves them through PCCDbSource. onHandleIntent picks one path from the
 * intent extras, checked in order: a "review" extra is handed to TaskIntentService as sync type 4;
 * otherwise a "subjectmatter" or a "category" extra limits the recompute to that item; with none
 * of them it recomputes every summary without location, then the per-SubjectMatter aggregates,
 * then asks TaskIntentService for sync type 3. The process methods share one counting loop and
 * differ only in which summaries they query and which fields they copy. Each may finish with
 * CommonStuff.requestSync(3) when runNetworkSync is true.
 */
package com.ralvenia.spotlight.jalise.syncadapter;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.managers.ReviewManager;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.CategoryReview;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewSnippet;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The calculation service for aggregated Review details to a pre computed table for improving performance
 *
 */
public class RecomputeService extends IntentService {

	public final static String LOG_TAG = RecomputeService.class.getSimpleName();
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;

	/**
	 * The constructor
	 */
	public RecomputeService() {
		// IntentService uses this name for its worker thread, so the thread is named after the
		// class's simple name.
		super(LOG_TAG);
	}

	/**
	 * Method which computes the aggregate for all review categories, including their gps location
	 * @param runNetworkSync
	 */
	private void processAllLoc(boolean runNetworkSync) {
		PCCDbSource afyaBandDbSource = PCCDbSource.getInstance();
		ReviewManager reviewManager = ReviewManager.getInstance();
		// Reset to null for each summary at the top of the loop, so each summary's date comes only
		// from its own reviews.
		DateTime lastUpdateDate = null;

		// One row per subject matter and category pair. Each row is only a key source: a fresh
		// summary object is built and saved for it, so counts never build on old values.
		List<SubjectMatterCategoryReviewSummary> reviewCategoriesForAll = reviewManager.getReviewCategoriesForAll();

		for ( SubjectMatterCategoryReviewSummary cat : reviewCategoriesForAll ) {
			List<Review> reviews = reviewManager.getReviews(cat.getSubject_matter_uniqueid(), cat.getCategory_uniqueid());

			SubjectMatterCategoryReviewSummary val = new SubjectMatterCategoryReviewSummary();
			lastUpdateDate = null;
			val.setCategory_uniqueid(cat.getCategory_uniqueid());
			// Counts every review, including ones whose stars fall outside 1 to 5 and reach no
			// bucket. The average below divides by this count too. For example, stars 5, 4 and 0
			// give a total of 9 over 3 reviews, a rating of 3.0.
			val.setRatingsCount(reviews.size());
			// Of the process methods, only this one copies the GPS location into the new summary.
			val.setGps_location(cat.getGps_location());
			val.setSubject_matter_uniqueid(cat.getSubject_matter_uniqueid());


			for ( Review r : reviews ) {
				// Keeps the latest updated date. A later review replaces the kept date only if the
				// kept one is strictly before it, so equal dates keep the first. With no reviews
				// the date stays null and is saved as null.
				if ( lastUpdateDate == null ) {
					lastUpdateDate = r.getUpdatedDate();
				} else {
					if ( lastUpdateDate.isBefore(r.getUpdatedDate()))
						lastUpdateDate = r.getUpdatedDate();
				}
				// Counts each review in the bucket for its star value. Any other value falls to
				// the empty default and is left out of the weighted total.
				switch ( r.getStars() ) {

				case 5:
					val.setFive_stars( val.getFive_stars() + 1 );
					break;

				case 4:
					val.setFour_stars( val.getFour_stars() + 1);
					break;

				case 3:
					val.setThree_stars( val.getThree_stars() + 1);
					break;

				case 2:
					val.setTwo_stars( val.getTwo_stars() + 1);
					break;

				case 1:
					val.setOne_stars( val.getOne_stars() + 1);
					break;

				default:				

				}
			}

			val.setLastUpdateDate(lastUpdateDate);

			// Weighted star total. For example, two 5-star reviews and one 3-star review give 10 +
			// 3 = 13, and 13 / 3 gives a rating of about 4.33.
			long totalval = (val.getFive_stars() * 5) + (val.getFour_stars() * 4) + (val.getThree_stars() * 3) + (val.getTwo_stars() * 2) + (val.getOne_stars() );

			// Guards against dividing by zero. A pair with no reviews is still saved, but its star
			// rating is never set here.
			if ( reviews.size() > 0 ) {
				val.setStarRating( (float) (( totalval * 1.0) / reviews.size()) );
			}

			//save the SubjectMatterCategoryReviewSummary to database
			afyaBandDbSource.saveSubjectMatterCategoryReviewSummary( val );
		}

		//request a network sync
		if ( runNetworkSync ) {
			// Requested once, after every summary has been saved, not once per row.
			CommonStuff.requestSync(3);
		}

	}

	/**
	 * Method to compute the aggregated review details for every SubjectMatter
	 */
	private void processMerge() {
		PCCDbSource afyaBandDbSource = PCCDbSource.getInstance();
		// Runs after processAllWithoutLoc in onHandleIntent's fallback path, so it works after the
		// per-category summaries have just been saved.
		List<SubjectMatter> subjectmaters = afyaBandDbSource.getAllSubjectMatters();

		for ( SubjectMatter m : subjectmaters ) {
			afyaBandDbSource.computeAggregatedForSubjectMatter(m);
		}
	}

	/**
	 * Method to request a {@link TaskIntentService} sync of sync type 3
	 */
	private void processReviews() {
		Bundle args = new Bundle();
		args.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 3);
		// Hands sync type 3 to TaskIntentService. This runs last in the fallback path, after both
		// recomputes.
		TaskIntentService.requestSync(getBaseContext(), args);
	}

	/**
	 * Method called from within {@link #onHandleIntent(Intent)} which starts the calculation of aggregate as a sync class
	 * @param runNetworkSync
	 */
	private void processAllWithoutLoc(boolean runNetworkSync) {
		PCCDbSource afyaBandDbSource = PCCDbSource.getInstance();
		ReviewManager reviewManager = ReviewManager.getInstance();
		DateTime lastUpdateDate = null;

		// Same steps as processAllLoc, but the summaries are queried without location and no GPS
		// value is copied.
		List<SubjectMatterCategoryReviewSummary> reviewCategoriesForAll = reviewManager.getReviewCategoriesForWithOutLoc();

		for ( SubjectMatterCategoryReviewSummary cat : reviewCategoriesForAll ) {
			List<Review> reviews = reviewManager.getReviews(cat.getSubject_matter_uniqueid(), cat.getCategory_uniqueid());

			SubjectMatterCategoryReviewSummary val = new SubjectMatterCategoryReviewSummary();
			lastUpdateDate = null;
			val.setCategory_uniqueid(cat.getCategory_uniqueid());
			val.setRatingsCount(reviews.size());
			val.setSubject_matter_uniqueid(cat.getSubject_matter_uniqueid());


			for ( Review r : reviews ) {
				if ( lastUpdateDate == null ) {
					lastUpdateDate = r.getUpdatedDate();
				} else {
					if ( lastUpdateDate.isBefore(r.getUpdatedDate()))
						lastUpdateDate = r.getUpdatedDate();
				}				
				switch ( r.getStars() ) {

				case 5:
					val.setFive_stars( val.getFive_stars() + 1 );
					break;

				case 4:
					val.setFour_stars( val.getFour_stars() + 1);
					break;

				case 3:
					val.setThree_stars( val.getThree_stars() + 1);
					break;

				case 2:
					val.setTwo_stars( val.getTwo_stars() + 1);
					break;

				case 1:
					val.setOne_stars( val.getOne_stars() + 1);
					break;

				default:				

				}
			}

			val.setLastUpdateDate(lastUpdateDate);

			long totalval = (val.getFive_stars() * 5) + (val.getFour_stars() * 4) + (val.getThree_stars() * 3) + (val.getTwo_stars() * 2) + (val.getOne_stars() );

			if ( reviews.size() > 0 ) {
				val.setStarRating( (float) (( totalval * 1.0) / reviews.size()) );
			}

			//save the SubjectMatterCategoryReviewSummary
			afyaBandDbSource.saveSubjectMatterCategoryReviewSummary( val );
		}

		//request a network sync
		if ( runNetworkSync ) {
			CommonStuff.requestSync(3);
		}		
	}

	/**
	 * Method called from within {@link #onHandleIntent(Intent)} which starts the calculation of aggregate as a sync class
	 * @param category
	 * @param runNetworkSync
	 */
	private void processCategory(Category category , boolean runNetworkSync) {
		PCCDbSource afyaBandDbSource = PCCDbSource.getInstance();
		ReviewManager reviewManager = ReviewManager.getInstance();
		DateTime lastUpdateDate ;

		// Only the summaries for the given category are rebuilt. Other categories' rows are left
		// untouched.
		List<SubjectMatterCategoryReviewSummary> reviewCategoriesForAll = reviewManager.getReviewCategoriesForCategory(category);

		for ( SubjectMatterCategoryReviewSummary cat : reviewCategoriesForAll ) {
			List<Review> reviews = reviewManager.getReviews(cat.getSubject_matter_uniqueid(), cat.getCategory_uniqueid());

			SubjectMatterCategoryReviewSummary val = new SubjectMatterCategoryReviewSummary();
			lastUpdateDate = null;
			val.setCategory_uniqueid(cat.getCategory_uniqueid());
			val.setRatingsCount(reviews.size());
			val.setSubject_matter_uniqueid(cat.getSubject_matter_uniqueid());


			for ( Review r : reviews ) {
				if ( lastUpdateDate == null ) {
					lastUpdateDate = r.getUpdatedDate();
				} else {
					if ( lastUpdateDate.isBefore(r.getUpdatedDate()))
						lastUpdateDate = r.getUpdatedDate();
				}		    			
				switch ( r.getStars() ) {

				case 5:
					val.setFive_stars( val.getFive_stars() + 1 );
					break;

				case 4:
					val.setFour_stars( val.getFour_stars() + 1);
					break;

				case 3:
					val.setThree_stars( val.getThree_stars() + 1);
					break;

				case 2:
					val.setTwo_stars( val.getTwo_stars() + 1);
					break;

				case 1:
					val.setOne_stars( val.getOne_stars() + 1);
					break;

				default:				

				}
			}

			val.setLastUpdateDate( lastUpdateDate );
			long totalval = (val.getFive_stars() * 5) + (val.getFour_stars() * 4) + (val.getThree_stars() * 3) + (val.getTwo_stars() * 2) + (val.getOne_stars() );

			if ( reviews.size() > 0 ) {
				val.setStarRating( (float) (( totalval * 1.0) / reviews.size()) );
			}

			//save the SubjectMatterCategoryReviewSummary
			afyaBandDbSource.saveSubjectMatterCategoryReviewSummary( val );
		}

		//request a network sync
		if ( runNetworkSync ) {
			CommonStuff.requestSync(3);
		}

	}

	/**
	 * Method called from within {@link #onHandleIntent(Intent)} which starts the calculation of aggregate as a sync class
	 * @param subjectmatter
	 * @param runNetworkSync
	 */
	private void processSubjectMatter( SubjectMatter subjectmatter , boolean runNetworkSync) {
		PCCDbSource afyaBandDbSource = PCCDbSource.getInstance();
		ReviewManager reviewManager = ReviewManager.getInstance();
		List<Review> reviews;
		DateTime lastUpdateDate ;

		// Works from CategoryReview entries rather than stored summaries. The subject matter ID
		// comes from the argument, and the alias and title are copied from each entry.
		List<CategoryReview> reviewCategoriesForSubjectMatters = reviewManager.getReviewCategoriesForSubjectMatter(subjectmatter);

		for ( CategoryReview cat : reviewCategoriesForSubjectMatters ) {
			reviews = reviewManager.getReviews(subjectmatter.getUniqueID(), cat.getCategory_uniqueid());

			SubjectMatterCategoryReviewSummary val = new SubjectMatterCategoryReviewSummary();
			lastUpdateDate = null;
			val.setCategory_uniqueid(cat.getCategory_uniqueid());
			val.setAlias( cat.getAlias() );
			val.setTitle( cat.getTitle() );
			val.setRatingsCount(reviews.size());
			val.setSubject_matter_uniqueid(subjectmatter.getUniqueID());


			for ( Review r : reviews ) {
				if ( lastUpdateDate == null ) {
					lastUpdateDate = r.getUpdatedDate();
				} else {
					if ( lastUpdateDate.isBefore(r.getUpdatedDate()))
						lastUpdateDate = r.getUpdatedDate();
				}	    			
				switch ( r.getStars() ) {

				case 5:
					val.setFive_stars( val.getFive_stars() + 1 );
					break;

				case 4:
					val.setFour_stars( val.getFour_stars() + 1);
					break;

				case 3:
					val.setThree_stars( val.getThree_stars() + 1);
					break;

				case 2:
					val.setTwo_stars( val.getTwo_stars() + 1);
					break;

				case 1:
					val.setOne_stars( val.getOne_stars() + 1);
					break;

				default:				

				}
			}

			// Same weighted total as the other process methods. Setting the date before or after
			// it makes no difference, since neither depends on the other.
			long totalval = (val.getFive_stars() * 5) + (val.getFour_stars() * 4) + (val.getThree_stars() * 3) + (val.getTwo_stars() * 2) + (val.getOne_stars() );
			val.setLastUpdateDate( lastUpdateDate );
			if ( reviews.size() > 0 ) {
				val.setStarRating( (float) (( totalval * 1.0) / reviews.size()) );
			}

			//save the SubjectMatterCategoryReviewSummary
			afyaBandDbSource.saveSubjectMatterCategoryReviewSummary( val );
		}

		//request a network sync
		if ( runNetworkSync ) {
			CommonStuff.requestSync(3);
		}

	}

	/**
	 * Method called from within {@link #onHandleIntent(Intent)} which starts the calculation of aggregate as a sync class
	 * @param reviewSnippet
	 * @param runNetworkSync
	 */
	private void processReview( ReviewSnippet reviewSnippet , boolean runNetworkSync) {
		ReviewManager reviewManager = ReviewManager.getInstance();
		// Looks up the full Review in ReviewManager's cache by the snippet's uniqueID, then takes
		// the Review path.
		processReview( reviewManager.getFromCache(reviewSnippet.uniqueID) , runNetworkSync);
	}	

	/**
	 * Method to request a {@link TaskIntentService} to compute SubjectMatterCategoryReviewSummary for a review
	 * @param review
	 * @param runNetworkSync
	 */
	private void processReview(Review review , boolean runNetworkSync) {
		Bundle args = new Bundle();

		args.putInt( "com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 4 );
		// Stores the review in PCCCommonCache and passes the returned long key instead of the
		// object. The receiving task reads the review back using that key.
		args.putLong( "com.ralvenia.spotlight.jalise.intent.CHANGED_REVIEW", PCCCommonCache.put( review ) );
		args.putBoolean( "com.ralvenia.spotlight.jalise.intent.RUN_SYNC", runNetworkSync);

		// This service computes nothing for a single review. The summary work runs in
		// TaskIntentService under sync type 4.
		TaskIntentService.requestSync(this,  args );

	}

	/**
	 * onHandleIntent method which instantiates start of sync class
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Defaults to false, so a follow-up network sync only happens when the caller asks for
		// one.
		boolean runNetworkSync = intent.getBooleanExtra("runnetworksync", false);

		Serializable bundleReview = intent.getSerializableExtra("review");

		if ( bundleReview != null ) {
			// Review is checked before ReviewSnippet. A "review" extra of any other type does
			// nothing, and the subject matter and category extras are not read in that case.
			if ( bundleReview instanceof Review ) {
				processReview( (Review) bundleReview , runNetworkSync);
			} else if ( bundleReview instanceof ReviewSnippet ) {
				processReview( (ReviewSnippet) bundleReview , runNetworkSync);
			}
		} else {
			//get the subject matter to recompute
			Serializable bundleSubjectMatter = intent.getSerializableExtra("subjectmatter");
			if ( bundleSubjectMatter != null ) {
				// The extra must be a SubjectMatter. Any other type throws ClassCastException
				// here, and the same holds for the category cast below.
				processSubjectMatter( (SubjectMatter) bundleSubjectMatter , runNetworkSync);
			}  else {
				Serializable bundleCategory = intent.getSerializableExtra("category");
				if ( bundleCategory != null ) {
					processCategory( (Category) bundleCategory, runNetworkSync );
				} else {
					// The order matters: summaries are saved first, then merged per subject
					// matter, and only then is the review sync requested.
					processAllWithoutLoc( runNetworkSync );
					processMerge();
					processReviews();
				}
			}

		}
	}
}
