/*
 * Shows the profile of one subject matter: a collapsing header with its name, phone numbers,
 * category tags and photo, a tabbed pager, a review count and a floating action menu. onCreate
 * resolves the subject matter in one of two ways: from a contacts data URI, by looking up its
 * phone number, or from a serialized intent extra. showSubject then fills the header, and
 * loadLatest requests a background sync and fetches a cached copy that, when found, replaces the
 * field and redraws. The review count comes from a cursor loader keyed by ALL_REVIEW_COUNT, which
 * is restarted after each cache refresh and destroyed in onDestroy. App bar scrolling fades the
 * compact title and small image in and out.
 */
package com.ralvenia.spotlight.jalise;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.fragments.SubjectPagerAdapter;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.CategoryBase;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.ui.widget.SimpleTagView;
import com.ralvenia.spotlight.jalise.ui.widget.fabmenu.FabMenu;
import com.ralvenia.spotlight.jalise.ui.widget.fabmenu.FabMenuCallback;
import com.ralvenia.spotlight.jalise.ui.widget.fabmenu.FabMenuItem;
import com.ralvenia.spotlight.jalise.ui.widget.images.PCCImageView;

import java.io.Serializable;
import java.util.List;

/***
 * Profile screen of a single SubjectMatter.
 * User interacts with this activity to add a review of this
 * SubjectMatter, request reviews of it and see
 * what people have said about it.
 */
public class SubjectMatterActivity extends SubBaseActivity
        implements SearchView.OnQueryTextListener, FabMenuCallback, AppBarLayout.OnOffsetChangedListener {
    private static String TAG = SubjectMatterActivity.class.getSimpleName();

    /**
     * Collapse fraction at or above which the compact title and small image fade in; below it they
     * fade out. With a scroll range of 400 px, an offset of -360 gives 0.9 and shows them.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    /**
     * Length in milliseconds of each fade started by handleToolbarTitleVisibility.
     */
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    /**
     * Serves as a loader id, not as a number of reviews. As a final int with a constant
     * initializer it is a constant, so it can be a case label in the loader switches.
     */
    final int ALL_REVIEW_COUNT = 40;
    /**
     * Loader id 41 for the category count query, one above ALL_REVIEW_COUNT so the two case labels
     * in onCreateLoader stay distinct.
     */
    final int ALL_CATS_COUNT = ALL_REVIEW_COUNT + 1;
    private AppBarLayout mAppBarLayout;
    private Toolbar mToolbar;
    /**
     * Holds the category tag views, which showSubject rebuilds from scratch on every call.
     */
    protected ViewGroup categoriesContainer;
    private TextView mTitle;
    private TextView mSubTitle;
    private LinearLayout mTitleContainer;
    private TextView mTitleBig;
    private TextView mSubTitleBig;
    private ImageView mImageparallax;
    private PCCImageView mSmallImage;
    private CollapsingToolbarLayout mCollapsingToolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SubjectPagerAdapter pagerAdapter;
    /**
     * The subject matter on display, which loadLatest may replace with a cached copy. The loaders,
     * the header and the fab intent all read it.
     */
    private SubjectMatter subjectMatter;
    private TextView numberofreviews;
    private FabMenu fabMenu;


    /**
     * Starts false to match the zero-duration hide in onCreate, so the first crossing of the
     * threshold fades the title in.
     */
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;


    /**
     * Loads the photo path into both the small image and the parallax backdrop, center-cropped.
     * When the path is null or empty (TextUtils.isEmpty covers both), the images keep their
     * current content, but the border color is still applied.
     */
    private void loadBackdrop() {
        if (!TextUtils.isEmpty(subjectMatter.getPhotopath())) {
            Glide.with(this).load(subjectMatter.getPhotopath()).centerCrop().into(mSmallImage);
            Glide.with(this).load(subjectMatter.getPhotopath()).centerCrop().into(mImageparallax);
        }

        int primaryColor = getResources().getColor(R.color.primary);
        mSmallImage.setBorderColor(primaryColor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unsub);


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitleContainer = (LinearLayout) findViewById(R.id.toolbar_layout);

        mTitleBig = (TextView) findViewById(R.id.title);
        mSubTitleBig = (TextView) findViewById(R.id.subtitle);
        numberofreviews = (TextView) findViewById(R.id.numberofreviews);

        mTitle = (TextView) findViewById(R.id.toolbar_layout_title);
        mSubTitle = (TextView) findViewById(R.id.toolbar_layout_subtitle);

        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mImageparallax = (ImageView) findViewById(R.id.backdrop);
        mSmallImage = (PCCImageView) findViewById(R.id.main_image_small);
        categoriesContainer = (ViewGroup) findViewById(R.id.categories);
        mCollapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Turns off the collapsing layout's own title; the name is shown through mTitle and
        // mTitleBig instead.
        mCollapsingToolbar.setTitleEnabled(false);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        fabMenu = (FabMenu) findViewById(R.id.hub_fab);
        fabMenu.setVisibility(View.VISIBLE);
        fabMenu.setCallback(this);
        pagerAdapter = new SubjectPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so tab switches within
        // that range don't recreate fragments.
        viewPager.setOffscreenPageLimit(3);
        // Builds the tabs from the adapter's page titles before configureViewPagerTabs adds the
        // page listener.
        tabLayout.setupWithViewPager(viewPager);
        configureViewPagerTabs(pagerAdapter);
        // Resolve the subject matter from the intent's contact data or from its extras.

        Intent intent = getIntent();
        if (intent != null) {
            intent.getAction();
            intent.getType();
            Uri dataUri = intent.getData();
            if (dataUri != null) {

                /* Look up the subject matter by the contact's phone number. */
                Cursor cursor = managedQuery(dataUri, null, null, null, null);
                // On a fresh cursor, moveToNext moves to the first row, so only the first matching
                // row is used. With no rows, subjectMatter stays null: nothing is shown, no sync
                // is requested and the count loader is not started.
                if (cursor.moveToNext()) {
                    // The contactable's data value, read here as the phone number to match against
                    // stored subject matters.
                    String phonenumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA1));
                    subjectMatter = SubjectMatterManager.getInstance().getByPhoneNumber(this, phonenumber);

                    // When no stored subject matter has that number, the header stays empty and
                    // neither the sync nor the loader starts.
                    if (subjectMatter != null) {
                        showSubject();
                        loadLatest();
                    }

                }
            } else {
                Serializable serializableExtra = intent.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.unSubs");

                // The assignment requires a search result to be a SubjectMatter, so both branches
                // store the extra in the same way.
                if (serializableExtra instanceof SubjectMatterSearchResult) {
                    subjectMatter = (SubjectMatterSearchResult) serializableExtra;
                } else if (serializableExtra instanceof SubjectMatter) {
                    subjectMatter = (SubjectMatter) serializableExtra;
                }


                // Runs without a null check, so the extra must hold one of the two types above,
                // since both calls read subjectMatter.
                showSubject();
                loadLatest();
            }
        }


        // From here on, every app bar offset change feeds handleToolbarTitleVisibility through
        // onOffsetChanged.
        mAppBarLayout.addOnOffsetChangedListener(this);
        // An empty title keeps the toolbar from drawing text of its own once it becomes the
        // support action bar.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Zero-duration fades with fill-after hide both views at once, in line with
        // mIsTheTitleVisible being false.
        startAlphaAnimation(mTitleContainer, 0, View.INVISIBLE);
        startAlphaAnimation(mSmallImage, 0, View.INVISIBLE);

        if (subjectMatter != null) {
            // Runs the review count query through counterLoader; its result fills the count text
            // that showSubject clears.
            getSupportLoaderManager().initLoader(ALL_REVIEW_COUNT, null, counterLoader);
        }

    }

    private void loadLatest() {
        // Request a sync for the viewed subject matter: once a visit, not on each showSubject.
        Bundle bundle = new Bundle();
        bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 36);
        // The subject matter travels to the service as the long that PCCCommonCache.put returns,
        // not as the object itself.
        bundle.putLong("com.ralvenia.spotlight.jalise.intent.VIEWED_SUBJECT_MATTER", PCCCommonCache.put(subjectMatter));

        TaskIntentService.requestSync(this, bundle);
        SubjectMatterManager.getInstance().getFromCache(subjectMatter.getUniqueID(), new SubjectMatterManager.OnSubjectMatterLoadedListener() {
            @Override
            public void onSubjectMattersLoaded(SubjectMatter subjectMatter) {

                // A null cache result leaves the current subject matter and its views untouched.
                if (subjectMatter != null) {
                    SubjectMatterActivity.this.subjectMatter = subjectMatter;
                    showSubject();
                    // showSubject cleared the review count, which the count loader may already have filled.
                    getSupportLoaderManager().restartLoader(ALL_REVIEW_COUNT, null, counterLoader);
                }
            }
        });
    }

    /**
     * Writes the name into both title views and the phone numbers into the large subtitle, then
     * rebuilds the tags. For each category link it adds the parent tag, when there is one, before
     * the category tag. Two links whose categories both have parents give four tags, ordered
     * parent, child, parent, child. A parent shared by two links appears twice.
     */
    private void showSubject() {
        mTitle.setText(subjectMatter.getSubjectmattername());
        mTitleBig.setText(subjectMatter.getSubjectmattername());
        mSubTitleBig.setText(subjectMatter.getPhoneNumbers());
        numberofreviews.setText("");
        categoriesContainer.setVisibility(View.VISIBLE);
        // Clearing first means a redraw after the cache refresh replaces the tags instead of
        // appending a second set.
        categoriesContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (CategoryBase link : subjectMatter.getCategories()) {
            // The subject matter's categories are links by id; the tag shows the stored category.
            CategoryBase categoryBase = CategoryManager.getInstance().getCategoryByID(link.getCategoryUniqueID());
            // Falls back to the link itself when the manager holds no category with that id.
            if (categoryBase == null) categoryBase = link;
            // The parent is looked up from the resolved category, or from the link when that
            // fallback applied.
            Category parentCategory = CategoryManager.getInstance().getCategoryByID(categoryBase.getParent_category_uniqueID());
            if (parentCategory != null) {
                SimpleTagView parentTag = (SimpleTagView) inflater.inflate(R.layout.view_tag_simple, categoriesContainer, false);
                parentTag.setCategory(parentCategory);
                categoriesContainer.addView(parentTag);
            }
            SimpleTagView categoryTag = (SimpleTagView) inflater.inflate(R.layout.view_tag_simple, categoriesContainer, false);
            categoryTag.setCategory(categoryBase);
            categoriesContainer.addView(categoryTag);

        }


        loadBackdrop();
    }


    /**
     * Adds a page listener that keeps the tab strip in step with swipes and logs an analytics
     * content view for each page selected.
     */
    private void configureViewPagerTabs(SubjectPagerAdapter pagerAdapter) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public final void onPageSelected(final int position) {
                final TabLayout.Tab tab = tabLayout.getTabAt(position);

                if (tab != null) {
                    tab.select();
                    String name = "Details";
                    // Position 1 is logged as Reviews; 0 and any other position as Details.
                    // Position 2, for example, logs type "Unsub Fragment - Details" with id
                    // "Unsub_Fragment_2".
                    switch (position) {
                        case 1:
                            name = "Reviews";
                            break;
                        case 0:
                        default:
                            name = "Details";
                            break;
                    }
                    // Log the switch to another unsub fragment
                    Answers.getInstance().logContentView(
                            new ContentViewEvent()
                                    .putContentName(getContentName())
                                    .putContentType(String.format("Unsub Fragment - %s", name))
                                    .putContentId(String.format("Unsub_Fragment_%d", position))
                                    .putCustomAttribute("Phone Number", currentUser.getMobileNo())
                                    .putCustomAttribute("username", currentUser.getName())
                                    .putCustomAttribute("userID", currentUser.id)
                    );
                }
            }

            @Override
            public final void onPageScrollStateChanged(final int state) {
                // no-op
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_unsub, menu);

        // Binds the search view to this activity's searchable configuration, so a submitted query
        // goes through the search manager.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView search =
                (SearchView) menu.findItem(R.id.action_search).getActionView();
        search.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        search.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView perform its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling.
        return false;
    }

    @Override
    public String getContentName() {
        // Sent as the content name in the page-change analytics events above.
        return "Unsub Profile Screen";
    }

    @Override
    public String getContentID() {
        return "activity_17";
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The offset is 0 when fully expanded and grows negative as the bar collapses, so the
        // fraction runs from 0 to 1. An offset of -180 with a range of 200 gives 0.9. With a range
        // of 0 and an offset of 0 the float division yields NaN, which fails the >= test and
        // counts as expanded.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;

        handleToolbarTitleVisibility(percentage);

    }


    /**
     * The flag makes each fade run once per threshold crossing instead of on every offset
     * callback.
     */
    private void handleToolbarTitleVisibility(float percentage) {

        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {

            if (!mIsTheTitleVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                startAlphaAnimation(mSmallImage, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }

        } else {

            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                startAlphaAnimation(mSmallImage, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    public static void startAlphaAnimation(View v, long duration, int visibility) {

        // VISIBLE fades from 0 to 1; any other value fades from 1 to 0.
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        // Keeps the final alpha once the animation ends, where the view would otherwise snap back
        // to full opacity. The view's visibility property itself is never changed.
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * One set of callbacks serves both loader ids and tells them apart by id.
     */
    private LoaderManager.LoaderCallbacks<Cursor> counterLoader = new LoaderManager.LoaderCallbacks<Cursor>() {


        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader countLoader = null;
            // ALL_REVIEW_COUNT queries the review snippets count path filtered by
            // subject_matter_id. Any other id, including ALL_CATS_COUNT, queries the category
            // count path filtered by rc.subject_matter_id.
            switch (id) {
                case ALL_REVIEW_COUNT: {
                    Uri all_Reviews_count_uri = PCCDataContentProvider.REVIEW_SNIPPETS_URI.buildUpon()
                            .appendPath("count")
                            .appendQueryParameter("subject_matter_id", subjectMatter.getUniqueID())
                            .build();
                    // Built with the application context, so the loader holds no reference to the
                    // activity.
                    countLoader = new CursorLoader(PCCApplication.getAppContext(), all_Reviews_count_uri,
                            null, null, null, null);
                    break;
                }
                case ALL_CATS_COUNT:
                default: {
                    Uri all_cats_uri = PCCDataContentProvider.LOADED_SUBJECT_MATTER_REVIEWS_CATEGORY_URI.buildUpon()
                            .appendPath("count")
                            .appendQueryParameter("rc.subject_matter_id", subjectMatter.getUniqueID())
                            .build();
                    countLoader = new CursorLoader(PCCApplication.getAppContext(), all_cats_uri,
                            null, null, null, null);
                }
            }


            return countLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null or empty cursor changes nothing. Only the review count id is handled; other
            // results are ignored.
            if (data != null && data.moveToFirst()) {
                switch (loader.getId()) {

                    case ALL_REVIEW_COUNT: {
                        int count = data.getInt(data.getColumnIndex("review_count"));
                        // A count of 1 gives "1 review"; 0 gives "0 reviews" and 7 gives "7
                        // reviews".
                        String scount = count == 1 ? String.format("%d review", count) : String.format("%d reviews", count);
                        // The same text goes to the collapsed subtitle and the expanded count
                        // view.
                        mSubTitle.setText(scount);
                        numberofreviews.setText(scount);
                    }
                    break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    @Override
    public void onFabMenuItemSelected(int id) {
        // The main button toggles the menu. Both add items collapse the menu and open the category
        // picker with the subject matter and a start parameter: 1 for requesting a review, 2 for
        // adding one.
        switch (id) {
            case R.id.hub_fab_main:
                fabMenu.setExpanded(!fabMenu.isExpanded());
                break;
            case R.id.hub_fab_add_request_review:
            case R.id.hub_fab_add_review:
                fabMenu.setExpanded(false);
                Intent pickCategoryIntent = new Intent(this, CategoryPickActivity.class);
                pickCategoryIntent.putExtra("com.ralvenia.spotlight.jalise.intent.selectedSubjectMatter", (Serializable) subjectMatter);

                int typeofscreen = 2;

                switch (id) {
                    case R.id.hub_fab_add_request_review:
                        typeofscreen = 1;
                        break;
                    case R.id.hub_fab_add_review:
                    default:
                        typeofscreen = 2;
                        break;
                }
                pickCategoryIntent.putExtra("com.ralvenia.spotlight.jalise.intent.startParam", typeofscreen);

                // Uses request code 9999 for the category picker.
                startActivityForResult(pickCategoryIntent, 9999);
                break;
        }
    }

    @Override
    public void onFabMenuStateChange(boolean isExpanded) {
        // Turns the primary button 45 degrees when the menu expands and back to 0 when it
        // collapses, over 100 ms.
        fabMenu.getPrimaryMenuItem()
                .animate()
                .rotation(isExpanded ? 45.0f : 0.0f)
                .setDuration(100L)
                .setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void onMainFabClick() {
        // Always expands, unlike selecting hub_fab_main, which toggles.
        fabMenu.expand();
    }

    @Override
    public void onPrepareFabMenu(List<FabMenuItem> items) {
        // Enables every item each time the menu is prepared.
        for (FabMenuItem item : items) {
            item.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded menu; only a press with the menu closed leaves the
        // screen.
        if (fabMenu.isExpanded()) {
            fabMenu.setExpanded(false);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onDestroy() {
        // Tears down the review count loader before the activity itself is destroyed.
        getSupportLoaderManager().destroyLoader(ALL_REVIEW_COUNT);
        super.onDestroy();
    }
}
