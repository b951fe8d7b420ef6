/*
 * Serves category data through a lazily created singleton that reads and writes via PCCDbSource,
 * either on the calling thread or through AsyncTask, where the database work runs in
 * doInBackground and the listener runs on the main thread in onPostExecute. Three in-memory lists
 * hold hierarchical, leaf and top-level categories. preLoad or the matching loader methods fill
 * them, and the plain getters and find methods then read them without a query. Sync getters pair a
 * USN from SyncManager with a query, and the explore methods build fixed quick-search tiles.
 */
package com.ralvenia.spotlight.jalise.managers;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.CategoryForReviewRequest;
import com.ralvenia.spotlight.jalise.models.ExploreQuickSearch;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;

import java.util.ArrayList;
import java.util.List;

public class CategoryManager {

    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static CategoryManager uniqInstance;
    /**
     * Holds the application context, not an activity, so the long-lived singleton keeps no screen
     * alive; it is used only to reach the ContentResolver after a save.
     */
    private Context context;

    /**
     * Caches written by preLoad and the async loaders and read by the getters and find methods;
     * they start as empty lists, so reads before loading return empty results rather than null.
     */
    private List<Category> hierachialLayout;
    private List<Category> parentnodes;
    private List<Category> leafnodes;

    private CategoryManager() {
        hierachialLayout = new ArrayList<>();
        leafnodes = new ArrayList<>();
        parentnodes = new ArrayList<>();
        context = PCCApplication.getInstance().getApplicationContext();
    }

    /**
     * synchronized so that two threads making the first call at the same time still end up with
     * one instance.
     */
    public static synchronized CategoryManager getInstance() {
        if (uniqInstance == null) {
            uniqInstance = new CategoryManager();
        }
        return uniqInstance;
    }

    /**
     * listener may be null. When present it always gets success true, together with the full
     * category list re-read after the save rather than just the saved item.
     */
    public void saveToDb(final Category category, final OnCategorySavedListener listener) {
        new AsyncTask<Category, Void, ArrayList<Category>>() {
            @Override
            protected ArrayList<Category> doInBackground(Category... params) {
                Category category = params[0];
                PCCDbSource dbSource = PCCDbSource.getInstance();
                dbSource.saveCategory(category);

                // Re-reading every category after the write means the callback sees the saved row
                // alongside all existing ones.
                return dbSource.getAllCategories();
            }

            @Override
            protected void onPostExecute(ArrayList<Category> val) {
                if (listener != null) {
                    listener.onCategoriesSaved(true, val);
                }

                // Runs after the listener so observers of CATEGORY_URI re-query only once the
                // caller has been told; the resolver null check skips the notification instead of
                // failing.
                ContentResolver resolver = context.getContentResolver();
                if (resolver != null) {
                    resolver.notifyChange(PCCDataContentProvider.CATEGORY_URI, null);
                }
            }
        }.execute(category);
    }

    /**
     * listener must be non-null because onPostExecute calls it without a check; submatter is
     * passed unchanged to the database query on the background thread.
     */
    public void getAllCategoryReviewsForSubjectMatter(final SubjectMatter submatter, final OnSubjectMatterCategoryReviewSummaryLoadedListener listener) {
        new AsyncTask<Void, Void, List<SubjectMatterCategoryReviewSummary>>() {
            @Override
            protected List<SubjectMatterCategoryReviewSummary> doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                return dbSource.getCategoriesForReviewForSubjectMatter(submatter);
            }

            @Override
            protected void onPostExecute(List<SubjectMatterCategoryReviewSummary> val) {
                listener.onSubjectMatterCategoryReviewSummaryLoaded(val);
            }
        }.execute();
    }

    /**
     * Reads straight from the database on each call and does not touch the cached lists; listener
     * must be non-null.
     */
    public void getAllCategories(final OnCategoryLoadedListener listener) {
        new AsyncTask<Void, Void, List<Category>>() {
            @Override
            protected List<Category> doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                return dbSource.getAllCategories();
            }

            @Override
            protected void onPostExecute(List<Category> val) {
                listener.onCategoriesLoaded(val);
            }
        }.execute();
    }

    /**
     * Besides calling back, this replaces the leafnodes cache used by findLeafCategory and
     * getAllLeafCategories(). The field is assigned on the background thread.
     */
    public void getAllLeafCategories(final OnCategoryLoadedListener listener) {
        new AsyncTask<Void, Void, List<Category>>() {
            @Override
            protected List<Category> doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                leafnodes =  dbSource.getAllLeafCategories();
                return leafnodes;
            }

            @Override
            protected void onPostExecute(List<Category> val) {
                listener.onCategoriesLoaded(val);
            }
        }.execute();
    }

    /**
     * Returns whatever the last leaf load stored: empty before any load, otherwise the list from
     * getAllLeafCategories(listener) or preLoad, whichever finished last.
     */
    public List<Category> getAllLeafCategories() {
        return leafnodes;
    }

    /**
     * Loads on the calling thread, not in the background, and only when the cache is null or
     * empty. If the database also returns an empty list, the next call queries again instead of
     * caching the empty result.
     */
    public List<Category> getAllTopLevelCategories() {
        if (parentnodes == null || parentnodes.size() == 0) {
            PCCDbSource dbSource = PCCDbSource.getInstance();
            parentnodes = dbSource.getAllTopLevelCategories();

        }

        return parentnodes;
    }

    /**
     * Each call builds a new list, so the callers below can append to it without changing what
     * other calls return. It holds the 3 shared leading tiles; the type values are passed through
     * as given.
     */
    private List<ExploreQuickSearch> getExploreForHome1() {

        List<ExploreQuickSearch> exploreQuickSearches = new ArrayList<>();

        ExploreQuickSearch sq = new ExploreQuickSearch();
        sq.setShortName("Beauty");
        sq.setLongName("Beauty");
        sq.setIcon(R.drawable.ic_beauty_2);
        sq.setColor(R.color.primary);
        sq.setType(3);
        exploreQuickSearches.add(sq);

        ExploreQuickSearch sq1 = new ExploreQuickSearch();
        sq1.setShortName("Cars");
        sq1.setLongName("Automotive");
        sq1.setIcon(R.drawable.ic_garages);
        sq1.setColor(R.color.fab_overlay);
        sq1.setType(2);
        exploreQuickSearches.add(sq1);


        ExploreQuickSearch sq2 = new ExploreQuickSearch();
        sq2.setShortName("Home");
        sq2.setLongName("Garden & Home");
        sq2.setIcon(R.drawable.ic_home_improvement);
        sq2.setColor(R.color.orange);
        sq2.setType(1);
        exploreQuickSearches.add(sq2);

        return exploreQuickSearches;
    }

    /**
     * Result is the 3 tiles from getExploreForHome1 followed by 7 more, 10 in total, in that
     * order.
     */
    public List<ExploreQuickSearch> getExploreForHome2() {

        List<ExploreQuickSearch> exploreQuickSearches = getExploreForHome1();

        ExploreQuickSearch sq = new ExploreQuickSearch();
        sq.setShortName("Baby");
        sq.setLongName("Baby Things");
        sq.setIcon(R.drawable.ic_baby);
        sq.setColor(R.color.batman_blue_alpha80);
        sq.setType(10);
        exploreQuickSearches.add(sq);

        ExploreQuickSearch sq1 = new ExploreQuickSearch();
        sq1.setShortName("Weddings");
        sq1.setLongName("Weddings");
        sq1.setIcon(R.drawable.ic_wedding);
        sq1.setColor(R.color.HintRedUpdate);
        sq1.setType(9);
        exploreQuickSearches.add(sq1);


        ExploreQuickSearch sq2 = new ExploreQuickSearch();
        sq2.setShortName("Property");
        sq2.setLongName("Real Estate & Property");
        sq2.setIcon(R.drawable.ic_property);
        sq2.setColor(R.color.green_dark);
        sq2.setType(8);
        exploreQuickSearches.add(sq2);

        ExploreQuickSearch sq3 = new ExploreQuickSearch();
        sq3.setShortName("Pets");
        sq3.setLongName("Pets");
        sq3.setIcon(R.drawable.ic_pets);
        sq3.setColor(R.color.primary);
        sq3.setType(7);
        exploreQuickSearches.add(sq3);

        ExploreQuickSearch sq4 = new ExploreQuickSearch();
        sq4.setShortName("Health & Fitness");
        sq4.setLongName("Health & Fitness");
        sq4.setIcon(R.drawable.ic_heart);
        sq4.setColor(R.color.BlockRed);
        sq4.setType(5);
        exploreQuickSearches.add(sq4);

        ExploreQuickSearch sq5 = new ExploreQuickSearch();
        sq5.setShortName("Transportation");
        sq5.setLongName("Transportation");
        sq5.setIcon(R.drawable.ic_transportation);
        sq5.setColor(R.color.batman_blue_alpha80);
        sq5.setType(11);
        exploreQuickSearches.add(sq5);

        ExploreQuickSearch sq6 = new ExploreQuickSearch();
        sq6.setShortName("Travel");
        sq6.setLongName("Travel & Tourism");
        sq6.setIcon(R.drawable.ic_travel);
        sq6.setColor(R.color.orange);
        sq6.setType(4);
        exploreQuickSearches.add(sq6);

        return exploreQuickSearches;
    }

    /**
     * Result is the 3 shared tiles plus one Scams tile, 4 in total.
     */
    public List<ExploreQuickSearch> getExploreForHome() {

        List<ExploreQuickSearch> exploreQuickSearches = getExploreForHome1();

        ExploreQuickSearch sq = new ExploreQuickSearch();
        sq.setShortName("Scams");
        sq.setLongName("Scammers");
        sq.setIcon(R.drawable.ic_scammer);
        sq.setColor(R.color.BlockRed);
        sq.setType(12);
        exploreQuickSearches.add(sq);

        return exploreQuickSearches;
    }

    /**
     * Builds on getExploreForHome2's 10 tiles and appends 5 more, 15 in total. Its Scams tile uses
     * a different color from the one in getExploreForHome.
     */
    public List<ExploreQuickSearch> getAllTopLevelExploreCategories() {

        List<ExploreQuickSearch> exploreQuickSearches = getExploreForHome2();



        ExploreQuickSearch sq = new ExploreQuickSearch();
        sq.setShortName("Scams");
        sq.setLongName("Scammers");
        sq.setIcon(R.drawable.ic_scammer);
        sq.setColor(R.color.error_color);
        sq.setType(12);
        exploreQuickSearches.add(sq);

        ExploreQuickSearch sq1 = new ExploreQuickSearch();
        sq1.setShortName("Top Picks");
        sq1.setLongName("Top Picks");
        sq1.setIcon(R.drawable.ic_intent_toppicks);
        sq1.setType(97);
        // Unlike the category tiles, the last four tiles pass 0 (or a separate color) rather than
        // the shared palette.
        sq1.setColor(0);
        exploreQuickSearches.add(sq1);


        ExploreQuickSearch sq2 = new ExploreQuickSearch();
        sq2.setShortName("Nearest");
        sq2.setLongName("Nearest");
        sq2.setIcon(R.drawable.ic_intent_nearby);
        sq2.setType(96);
        sq2.setColor(0);
        exploreQuickSearches.add(sq2);

        ExploreQuickSearch sq3 = new ExploreQuickSearch();
        sq3.setShortName("Trending");
        sq3.setLongName("Trending");
        sq3.setIcon(R.drawable.ic_intent_hot);
        sq3.setType(95);
        sq3.setColor(0);
        exploreQuickSearches.add(sq3);


        ExploreQuickSearch sq4 = new ExploreQuickSearch();
        sq4.setShortName("All");
        sq4.setLongName("All");
        sq4.setIcon(R.drawable.ic_intent_more);
        sq4.setColor(R.color.accent_old);
        sq4.setType(98);
        exploreQuickSearches.add(sq4);

        return exploreQuickSearches;
    }

    /**
     * Linear, case-insensitive search of the cached leaf list; returns null when nothing matches,
     * including before any leaf load has filled the cache. Example: "abc" matches a category whose
     * ID is "ABC".
     */
    public Category findLeafCategory(String uniqueID) {
        Category act = null;

        for(Category category : leafnodes) {
            if (category.getUniqueID().equalsIgnoreCase(uniqueID)) {
                act = category;
                break;
            }
        }
        return act;
    }

    /**
     * Searches the parent cache only as it stands. It does not call getAllTopLevelCategories, so
     * it returns null until that method or preLoad has filled the list.
     */
    public Category findParentCategory(String uniqueID) {
        Category act = null;

        for(Category category : parentnodes) {
            if (category.getUniqueID().equalsIgnoreCase(uniqueID)) {
                act = category;
                break;
            }
        }
        return act;
    }

    /**
     * Returns the cached tree without querying; empty until getHierchialCategories(listener) or
     * preLoad has run.
     */
    public List<Category> getHierchialCategories() {
        return hierachialLayout;
    }

    /**
     * Refreshes the hierarchical cache in the background and then passes the same list to the
     * listener.
     */
    public void getHierchialCategories(final OnCategoryLoadedListener listener) {
        new AsyncTask<Void, Void, List<Category>>() {
            @Override
            protected List<Category> doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                hierachialLayout =  dbSource.getHierchialCategory();
                return hierachialLayout;
            }

            @Override
            protected void onPostExecute(List<Category> val) {
                listener.onCategoriesLoaded(val);
            }
        }.execute();
    }


    /**
     * Runs on the calling thread. The USN stored by SyncManager selects which category rows the
     * database returns.
     */
    public List<Category> getUnsycnedCategoriesList() {

        PCCDbSource dbSource = PCCDbSource.getInstance();
        String usn = SyncManager.getInstance().getCategoryUSN();

        return dbSource.getAllCategories(usn);
    }

    /**
     * Same pattern as getUnsycnedCategoriesList, using the category-review USN.
     */
    public List<com.ralvenia.spotlight.jalise.models.CategoryReview> getUnsycnedReviewCategoriesList() {

        PCCDbSource dbSource = PCCDbSource.getInstance();
        String usn = SyncManager.getInstance().getCatReviewUSN();

        return dbSource.getAllCategoryReviewsForUSN(usn);
    }

    /**
     * Thin synchronous pass-through to the matching PCCDbSource method for review-request
     * categories.
     */
    public String getCategoriesNamesList1(List<CategoryForReviewRequest> cats) {

        PCCDbSource dbSource = PCCDbSource.getInstance();
        return dbSource.getCategoriesNamesList1(cats);
    }

    /**
     * Synchronous pass-through for category reviews, the counterpart of getCategoriesNamesList1.
     */
    public String getCategoriesNamesList(List<com.ralvenia.spotlight.jalise.models.CategoryReview> cats) {

        PCCDbSource dbSource = PCCDbSource.getInstance();
        return dbSource.getCategoriesNamesList(cats);
    }

    public ArrayList<Category> getCategoriesList1(List<CategoryForReviewRequest> cats) {

        PCCDbSource dbSource = PCCDbSource.getInstance();
        return dbSource.getCategoriesList1(cats);
    }

    public ArrayList<Category> getCategoriesList(List<com.ralvenia.spotlight.jalise.models.CategoryReview> cats) {

        PCCDbSource dbSource = PCCDbSource.getInstance();
        return dbSource.getCategoriesList(cats);
    }

    /**
     * Same pattern as the other unsynced getters, using the review-request USN.
     */
    public List<com.ralvenia.spotlight.jalise.models.CategoryForReviewRequest> getUnsycnedReviewRequestCategoriesList() {

        PCCDbSource dbSource = PCCDbSource.getInstance();
        String usn = SyncManager.getInstance().getCatRequestReviewUSN();

        return dbSource.getAllCategoriesForRequests(usn);
    }

    /**
     * Fills all three caches in one background task and reports nothing. Callers cannot tell when
     * it finishes, so a read made right after this call may still see the old or empty lists.
     */
    public void preLoad() {

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                PCCDbSource dbSource = PCCDbSource.getInstance();

                hierachialLayout =  dbSource.getHierchialCategory();
                leafnodes =  dbSource.getAllLeafCategories();
                parentnodes = dbSource.getAllTopLevelCategories();
                return null;
            }
        }.execute();
    }

    /**
     * listener must be non-null; the query for the parent's subcategories runs on the background
     * thread.
     */
    public void getCountReviewsForSubCategories(final Category parent, final OnCategoryPopulatedLoadedListener listener) {
        new AsyncTask<Void, Void, List<Category>>() {
            @Override
            protected List<Category> doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                return dbSource.getCountReviewsForSubCategories(parent);
            }

            @Override
            protected void onPostExecute(List<Category> val) {
                listener.onCategoryPopulatedLoaded(val);
            }
        }.execute();
    }

    /**
     * Synchronous form of the listener overload below; both run the same child query.
     */
    public List<Category> getChildCategories(String uniqueID) {

        PCCDbSource dbSource = PCCDbSource.getInstance();
        return dbSource.getChildCategories(uniqueID);
    }

    public void getChildCategories(final String uniqueID, final OnCategoryPopulatedLoadedListener listener) {
        new AsyncTask<Void, Void, List<Category>>() {
            @Override
            protected List<Category> doInBackground(Void... params) {
                PCCDbSource dbSource = PCCDbSource.getInstance();
                return dbSource.getChildCategories(uniqueID);
            }

            @Override
            protected void onPostExecute(List<Category> val) {
                listener.onCategoryPopulatedLoaded(val);
            }
        }.execute();
    }

    /**
     * Synchronous single-row lookup by ID on the calling thread.
     */
    public Category getCategoryByID(String uniqueID) {

        PCCDbSource dbSource = PCCDbSource.getInstance();
        return dbSource.getCategory(uniqueID);
    }

    /**
     * uniqueIDs is passed as a single string; PCCDbSource determines how it is split into IDs.
     */
    public List<Category> getCategoriesFromIDs(String uniqueIDs) {

        PCCDbSource dbSource = PCCDbSource.getInstance();
        return dbSource.getCategoriesFromIDs(uniqueIDs);
    }

    public interface OnCategorySavedListener {
        void onCategoriesSaved(boolean success, List<Category> categories);
    }

    public interface OnCategoryReviewLoadedListener {
        void onCategoryReviewLoaded(List<com.ralvenia.spotlight.jalise.models.CategoryReview> categoryReviews);
    }

    public interface OnCategoryLoadedListener {
        void onCategoriesLoaded(List<Category> categories);
    }

    public interface OnCategoryPopulatedLoadedListener {
        void onCategoryPopulatedLoaded(List<Category> categories);
    }

    public interface OnSubjectMatterCategoryReviewSummaryLoadedListener {
        void onSubjectMatterCategoryReviewSummaryLoaded(List<SubjectMatterCategoryReviewSummary> submattercats);
    }

}
