/*
 * Shows one reviewer's profile: a collapsing header with avatar, name and review count above that
 * person's reviews, read from the content provider ten rows at a time. The person is found either
 * from a contact URI, matched by number in the local database, or from a SocialPerson extra
 * through PCUserManager. The page task and the count loader start only once that person is known.
 * LoadReviewTask reads a page, and its observer replaces or extends the adapter's cursor according
 * to the shared offset, which scrolling advances. Server-enabled loads also fetch the user's
 * reviews for TaskIntentService to store, and the count loader re-reads the first page when more
 * reviews are counted than shown.
 */
package com.ralvenia.spotlight.jalise;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.ralvenia.spotlight.jalise.adapter.ReviewsForUserRecyclerViewAdapter;
import com.ralvenia.spotlight.jalise.adapter.UnclosableCursor;
import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.managers.PCUserManager;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.provider.AsyncTaskEx;
import com.ralvenia.spotlight.jalise.recievers.ConnectivityReceiver;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.server.ServerResponse;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.ui.widget.InfiniteScrollListenerForRecyclerView;
import com.ralvenia.spotlight.jalise.ui.widget.ReviewerImageView;
import com.ralvenia.spotlight.jalise.ui.widget.WrappingLinearLayoutManager;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReviewerProfileActivity extends SubBaseActivity implements
        SearchView.OnQueryTextListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * The compact title and small avatar fade in once the app bar has collapsed through at least
     * 90% of its total scroll range, and fade out again below that.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    private static String TAG = ReviewerProfileActivity.class.getSimpleName();
    /**
     * Id of the loader that counts this user's reviews for the subtitles; it is only initialised
     * after user is set, because onCreateLoader reads user.id.
     */
    private static int REVIEW_ACTIVTIY_LOADER_ID = 0x300;
    /**
     * Passed to every page query: review_rank ascending, then newest updateDate first within the
     * same rank.
     */
    private static String sortOrder = "review_rank,updateDate desc";

    private TextView list_empty;
    private RecyclerView recyclerView;
    private ReviewsForUserRecyclerViewAdapter adapter;
    private User user;
    /**
     * The page load in flight, or null before the first one; onCreate and onUserFound check it so
     * the initial load and loader start happen once.
     */
    private LoadReviewTask mTask;
    /**
     * Row offset of the newest page requested, stepped by the page size of 10; 0 means the first
     * page, which replaces the list instead of extending it.
     */
    private int offset;
    private ProgressBar progress_bar;

    private Toolbar mToolbar;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbar;

    private ImageView backdrop;
    private ReviewerImageView mSmallImage;

    private TextView mTitleBig, mSubTitleBig, mTitle, mSubTitle, degree_separation;
    private LinearLayout mTitleContainer;

    /**
     * Remembers which way the last fade went, so an animation only starts when the collapse
     * percentage crosses the threshold and not on every offset callback.
     */
    private boolean mIsTheTitleVisible = false;
    private boolean mIsTheTitleContainerVisible = true;

    /**
     * Called by the endless scroll listener: offset 0 becomes 10, so the next query asks for rows
     * 10 to 19. The load also runs the server fetch.
     */
    private void appendBeforeToReviewsFeed() {

        offset += 10;

        loadInBackground(true);
    }

    /**
     * Cancels any task still in flight so a stale page can't be appended after a newer one. The
     * server fetch runs on every call that asks for it, including every scroll page.
     */
    private void loadInBackground(boolean fromServer) {
        // Until the user lookup answers there is nothing to query by, so nothing is loaded.
        if (user == null)
            return;
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        // The observer gets the cursor of one page and decides whether it replaces or extends what
        // the adapter already holds.
        LoadReviewTask.TaskStatusObserver observer = new LoadReviewTask.TaskStatusObserver() {
            @Override
            public void onTaskFinished(Cursor cursor) {

                // The wrapped copy is what goes into the adapter; the raw cursor is still read
                // below to tell whether this page came back empty.
                Cursor copiedCursor = new UnclosableCursor(cursor);


                Cursor mProviderCursor = adapter.getCursor();

                // The first page, or an adapter with no rows, replaces the list outright. Any
                // later page is appended after the existing rows. For example, with offset 10, a
                // 10-row list and a 4-row page, the adapter ends up with 14 rows.
                if (offset == 0
                        || mProviderCursor == null
                        || !mProviderCursor.moveToFirst()
                        || mProviderCursor.getCount() == 0)
                    adapter.swapCursor(copiedCursor);
                else {
                    // Each appended page nests the previous cursor, so after three pages the
                    // adapter holds a MergeCursor of (MergeCursor of page 1 and page 2) and page
                    // 3.
                    Cursor[] cursorArray = {mProviderCursor, copiedCursor};
                    MergeCursor mergedCursor =
                            new MergeCursor(cursorArray);

                    adapter.swapCursor(mergedCursor);
                }

                // Nothing new came back for this page, so step the offset back
                if (offset > 0
                        && (!cursor.moveToFirst()
                        || cursor.getCount() == 0))
                    offset -= 10;


                // This is checked on the whole list after the swap, not on this page, so an empty
                // later page never brings up the "none" message.
                if (adapter.getItemCount() == 0) {
                    list_empty.setVisibility(View.VISIBLE);
                    list_empty.setText(R.string.reviews_for_others_none);
                } else
                    list_empty.setVisibility(View.GONE);

                progress_bar.setVisibility(View.GONE);
            }
        };

        // The task captures offset and user.id now, so later offset changes do not alter a query
        // already under way.
        mTask = new LoadReviewTask(ReviewerProfileActivity.this, observer, offset, user.id);
        mTask.execute();

        // Let's get the data from the server and use that to populate the screen (when it gets here)!
        if (fromServer && ConnectivityReceiver.hasGoodEnoughNetworkConnection()) {
            ServerFunctionality service = CommonStuff.startServerInterface();
            // The server call carries only the user id, with no offset, so every call asks for the
            // same user's reviews whatever page is being read.
            service.getReviewForUser(user.id, new Callback<ServerResponse<Review>>() {
                @Override
                public void success(ServerResponse<Review> results, Response response) {

                    // Only a non-empty result is handed on; a null response or an empty list
                    // leaves local data as it is.
                    if (results != null && results.getReturnedData() != null && results.getReturnedData().size() > 0) {

                        Log.d("Spotlight Log: ", TAG + "> getReviewForUser> inserted successfully");

                        Bundle data = new Bundle();
                        // Sync type 32 tells TaskIntentService what to do. The results themselves
                        // stay in PCCCommonCache, and only the long returned by put travels in the
                        // Bundle.
                        data.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 32);
                        data.putLong("com.ralvenia.spotlight.jalise.intent.MANY_REVIEWS", PCCCommonCache.put(results));
                        TaskIntentService.requestSync(ReviewerProfileActivity.this, data);
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                    // A failed fetch is only logged; the locally read page already shown stays on
                    // screen.
                    Crashlytics.logException(retrofitError);
                    Log.e("Spotlight Log: ", TAG + "> getReviewForUser> failed " + retrofitError.getMessage());
                }
            });
        }
    }


    /**
     * Called once from onCreate right after the user is resolved; it does nothing if user is still
     * null then, and onUserFound does not call it again.
     */
    private void loadBackdrop() {

        if(user != null){

            /*Need to use user that was passed ot the intent for this*/
            Glide.with(this).load(user.avatarURL).centerCrop().into(mSmallImage
                    .getImageView());
            // The same avatar URL, centre-cropped, fills both the small header image and the
            // full-width backdrop.
            Glide.with(this).load(user.avatarURL).centerCrop().into(backdrop);


            mSmallImage.setText(user.getDistance_to_current_user());

            User cu = Settings.getCurrentUser();
            // The current user's own profile shows the "you" label instead of an ordinal degree of
            // separation.
            if(cu.getUniqueID().equals(user.getUniqueID()))
               degree_separation.setText(R.string.you);
            else
            degree_separation.setText(CommonStuff.getOrdinal(user.getDistance_to_current_user(),
                    this));
            
        }

    }

    /**
     * Views and the adapter are set up before the user is resolved, because the user callback can
     * start a load straight away, and its observer writes to adapter, list_empty and progress_bar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviewer_profile);

        // Plain ol' recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        /*TOOLBAR*/
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitleContainer = (LinearLayout) findViewById(R.id.toolbar_layout);
        mTitleBig = (TextView) findViewById(R.id.title);
        mSubTitleBig = (TextView) findViewById(R.id.subtitle);
        degree_separation = (TextView) findViewById(R.id.degree_separation);
        mTitle = (TextView) findViewById(R.id.toolbar_layout_title);
        mSubTitle = (TextView) findViewById(R.id.toolbar_layout_subtitle);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        backdrop = (ImageView) findViewById(R.id.backdrop);
        mSmallImage = (ReviewerImageView) findViewById(R.id.main_image_small);
        mCollapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        list_empty = (TextView) findViewById(R.id.list_empty);

        progress_bar.setVisibility(View.VISIBLE);

        if (progress_bar != null) {
            progress_bar.setIndeterminate(true);

            // Tints the spinner's indeterminate drawable with the primary colour by multiplying
            // it.
            int mainColor = getResources().getColor(R.color.primary);
            progress_bar.getIndeterminateDrawable().setColorFilter(mainColor,
                    PorterDuff.Mode.MULTIPLY);
        }
        mAppBarLayout.addOnOffsetChangedListener(this);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Zero-duration fades with fillAfter hide the title container and small image at once, so
        // they first appear when the app bar collapses.
        startAlphaAnimation(mTitleContainer, 0, View.INVISIBLE);
        startAlphaAnimation(mSmallImage, 0, View.INVISIBLE);

        // Now let's get down to business
        WrappingLinearLayoutManager lmanager = new WrappingLinearLayoutManager(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(lmanager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);

        // Endless scrolling for you!
        InfiniteScrollListenerForRecyclerView listener = new InfiniteScrollListenerForRecyclerView
                (lmanager, 5) {
            // The page and totalItemsCount arguments are ignored; paging is kept in the activity's
            // own offset field.
            @Override
            public void loadMore(int page, int totalItemsCount) {
                appendBeforeToReviewsFeed();
            }
        };

        recyclerView.addOnScrollListener(listener);

        // Adapter, adapter, adapter
        adapter = new ReviewsForUserRecyclerViewAdapter(this, null);
        recyclerView.setAdapter(adapter);


        // Try to get ready for the new adventure into the unknown
        Intent args = getIntent();
        if (args != null) {
            String action = args.getAction();
            String type = args.getType();

            // A contact URI in the intent identifies the user by phone number; otherwise a user extra is expected
            Uri contactURI = args.getData();
            if (contactURI != null) {
                // The data1 column of the first row is used as the number to look up; if no local
                // user matches it, user stays null and nothing loads.
                Cursor cursor = managedQuery(contactURI, null, null, null, null);
                if (cursor.moveToNext()) {
                    String localNumber = cursor.getString(cursor.getColumnIndex("data1"));
                    user = PCCDbSource.getInstance().getUserByNumber(localNumber);
                    if (user != null) {
                        mTitle.setText(user.name);
                        mTitleBig.setText(user.name);
                    }
                }
            }

            else {
                /*User*/
                Parcelable parceable = args.getParcelableExtra("com.ralvenia.spotlight.jalise.intent.user");

                // The extra is cast to SocialPerson, and its id keys the buddy-cache lookup that
                // delivers the User through onUserFound.
                PCUserManager.getInstance().getBuddyCache(((SocialPerson) parceable).id,
                        new PCUserManager.OnUserFoundListener() {
                            @Override
                            public void onUserFound(User foundUser) {
                                user = foundUser;
                                if(user != null) {
                                    mTitle.setText(user.name);
                                    mTitleBig.setText(user.name);
                                    // If this callback runs before the check at the end of
                                    // onCreate, it starts the loads itself, and that check then
                                    // sees mTask set and skips. If it runs after, that check saw a
                                    // null user and skipped, so this starts them.
                                    if (mTask == null) {
                                        loadInBackground(true);
                                        getSupportLoaderManager().initLoader(REVIEW_ACTIVTIY_LOADER_ID,
                                                new Bundle(), countReviewsByUser);
                                    }

                                }
                            }
                        });

            }
            loadBackdrop();
        }

        // Off to the races, once the user is known
        if (user != null && mTask == null) {
            // The contact-URI path sets user directly, so it reaches this point with a known user
            // and starts here.
            loadInBackground(true);

            // Load up the loaders
            getSupportLoaderManager().initLoader(REVIEW_ACTIVTIY_LOADER_ID, new Bundle(),
                    countReviewsByUser);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_reviewer_profile, menu);

        // The search view uses this activity's searchable configuration, and typing is routed to
        // onQueryTextChange.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenu.getActionView();

        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        // The superclass maps the Up arrow to onBackPressed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change in the text runs the adapter's filter, so only reviews already loaded into
        // the adapter are filtered.
        adapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The offset is 0 when the bar is expanded and grows negative as it collapses. With a
        // scroll range of 400, an offset of -360 gives 0.9, which shows the compact title.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;
        handleToolbarTitleVisibility(percentage);
    }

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

    /**
     * The visibility argument only picks the fade direction; the view's own visibility is never
     * changed. fillAfter keeps the end alpha, so a faded-out view stays in the layout with alpha
     * 0.
     */
    public static void startAlphaAnimation(View v, long duration, int visibility) {

        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }


    @Override
    public String getContentName() {
        return "Reviewer's Profile Screen";
    }

    @Override
    public String getContentID() {
        return "activity_13";
    }


    /**
     * Counts the user's reviews through the provider's count path. It uses the application
     * context, so the loader does not keep this activity.
     */
    private LoaderManager.LoaderCallbacks<Cursor> countReviewsByUser
            = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // Building up a custom URI will make the ContentProvider do the hard work for us
            Uri REVIEWS_COUNT_URI = PCCDataContentProvider.REVIEW_SNIPPETS_URI.buildUpon()
                    .appendPath("count")
                    .appendQueryParameter("created_by_user_id", user.id)
                    .build();

            return new CursorLoader(PCCApplication.getAppContext(), REVIEWS_COUNT_URI, null, null,
                    null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {


            // Expects a single row with a review_count column; a count of 25 shows "25 reviews" in
            // both the compact and the large subtitle.
            data.moveToFirst();
            int count = data.getInt(data.getColumnIndex("review_count"));

            mSubTitle.setText(String.format("%d reviews", count));
            mSubTitleBig.setText(String.format("%d reviews", count));

            // Reviews stored after the first page was read, such as those getReviewForUser brings
            // (sync type 32), are counted here first: the first page is read again to show them.
            if (offset == 0 && count > adapter.getItemCount()) {
                // Only while still on the first page, for example a count of 3 with 1 item shown.
                // False re-reads the local page without another server fetch.
                loadInBackground(false);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Called when the loader data is being reset
            adapter.swapCursor(null);
            // A reset empties the list and brings the spinner back until new data arrives.
            progress_bar.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Reads one page of a user's reviews in doInBackground and passes the resulting cursor to its
     * observer in onPostExecute.
     */
    public static class LoadReviewTask extends AsyncTaskEx<Void, Void, Cursor> {

        Context mContext;
        TaskStatusObserver mObserver;
        int offset;
        String userId;

        LoadReviewTask(Context context, TaskStatusObserver observer, int offset, String user_id) {
            mContext = context;
            mObserver = observer;
            this.offset = offset;
            this.userId = user_id;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Cursor doInBackground(Void... params) {

            // The offset and the page size of 10 become path segments, and the user id a query
            // parameter; offset 20 gives …/search/20/10?created_by_user_id=<id>.
            Uri REVIEWS_SEARCH_URI = PCCDataContentProvider.REVIEW_SNIPPETS_URI.buildUpon()
                    .appendPath("search")
                    .appendPath(String.valueOf(offset))
                    .appendPath(String.valueOf(10))
                    .appendQueryParameter("created_by_user_id", userId)
                    .build();


            return mContext.getContentResolver().query(REVIEWS_SEARCH_URI, null, null, null, sortOrder);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            mObserver.onTaskFinished(cursor);
        }

        public interface TaskStatusObserver {
            void onTaskFinished(Cursor cursor);
        }
    }
}
