/*
 * Shows a location-based home feed of top picks in a RecyclerView, loaded ten at a time through a
 * support Loader, with a ViewAnimator switching between loading, results and error children.
 * onCreateView binds the views, fills the intent bar and the quick-explore grid, lays out padding
 * under the bar, and then calls showTop, which builds a fresh adapter and requests the page at
 * offset 0. Each request goes through loadInBackground, which packs the offset and location into a
 * Bundle and restarts loader HOME_ITEMS_LOADER. onLoadFinished then replaces or appends items,
 * corrects offset after short pages, and picks the displayed child. The offset, adapter,
 * gridLayoutManager and isExploreOpen fields are shared by these callbacks, the click handlers and
 * the scroll listener.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Rect;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ralvenia.spotlight.jalise.CategoryNavigateActivity;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ScrollListener;
import com.ralvenia.spotlight.jalise.SubjectMatterListActivity;
import com.ralvenia.spotlight.jalise.adapter.HomePageAdapter;
import com.ralvenia.spotlight.jalise.adapter.LoadingItemsPlaceholdersViewAdapter;
import com.ralvenia.spotlight.jalise.adapter.QuickSearchGridViewAdapter;
import com.ralvenia.spotlight.jalise.fragments.base.LocationConsumerFragment;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.models.ExploreQuickSearch;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.server.ListResponse;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.ui.SomeElementInterface;
import com.ralvenia.spotlight.jalise.ui.views.AutofitRecyclerView;
import com.ralvenia.spotlight.jalise.ui.widget.HomepageIntentBar;
import com.ralvenia.spotlight.jalise.ui.widget.InfiniteScrollListenerForRecyclerView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInLeftAnimator;

import retrofit.RetrofitError;

public class HomeFragment extends LocationConsumerFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<ListResponse<SubjectMatterSearchResult>>,
        SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = HomeFragment.class.getSimpleName();
    /**
     * Request code handed to startResolutionForResult when Play Services offers a resolution.
     */
    private final static int REQUEST_CODE_RESOLUTION = 3;

    /**
     * Returns true when there is no manager or no visible item, and otherwise only when item 0 is
     * first and its top edge sits at exactly 0. For example, first visible position 0 with top -12
     * gives false, and so does position 3 with top 0.
     */
    public static boolean isFirstItemShownOnTop(LinearLayoutManager linearLayoutManager) {
        if (linearLayoutManager != null) {
            int firstVisibleItemPosition =
                    linearLayoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
                int top =
                        linearLayoutManager.findViewByPosition(firstVisibleItemPosition)
                                .getTop();
                if (firstVisibleItemPosition != 0 || top != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Lays the content out under the intent bar using the labelled bar height. The list gets top
     * padding, the loading column gets 8dp more, the error view gets a top margin, and the refresh
     * spinner's end position is placed 15dp below that padding.
     */
    private void setIntentBarParams() {
        final int hibHeight;
        final int topPicksPaddingTop;
        hibHeight = intentBarLabelledHeight;
        // The hidden offset equals the bar's full height, so a bar 100px tall hides at
        // translationY -100, fully above its top edge.
        hiddenTranslationY = -intentBarLabelledHeight;
        topPicksPaddingTop = topPicksPaddingTopLabelled;

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) hibIntentBar.getLayoutParams();
        params.height = hibHeight;
        hibIntentBar.setLayoutParams(params);
        rvBrowseSuggestions.setPadding(
                rvBrowseSuggestions.getPaddingLeft(),
                topPicksPaddingTop,
                rvBrowseSuggestions.getPaddingRight(),
                rvBrowseSuggestions.getPaddingBottom());
        llLoading.setPadding(0, CommonStuff.dpToPx(8) + topPicksPaddingTop, 0, 0);

        // The cast requires vwError's parent to be a FrameLayout; any other parent layout makes
        // this throw ClassCastException.
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) vwError.getLayoutParams();
        frameParams.topMargin = topPicksPaddingTop;
        vwError.setLayoutParams(frameParams);
        // The first argument false means the spinner is not scaled; it travels from 0 to the
        // computed end offset.
        srlBrowseSuggestion.setProgressViewOffset(false, 0, CommonStuff.dpToPx(15) + topPicksPaddingTop);
    }

    /**
     * The ordinals 0, 1 and 2 are used as ViewAnimator child indices, so this order must match the
     * order of the animator's children in the layout.
     */
    public enum active_view {loading, toppick, error}

    /**
     * onLoadFinished acts only on results from a loader with this id.
     */
    private static final int HOME_ITEMS_LOADER = 545454;

    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * Tracks whether the quick-explore grid is open; every call to toggleQuickExplore flips it. It
     * starts true, and the toggle in onCreateView turns it false, so the grid begins closed.
     */
    private boolean isExploreOpen = true;
    private HomePageAdapter adapter;
    private ScrollListener parentScrollListener;
    /**
     * Index of the first item of the page last requested. It advances by 10 on each load-more,
     * returns to 0 on refresh or showTop, and onLoadFinished lowers it after short pages.
     */
    private int offset = 0;
    /**
     * Holds the first location delivered by newLocationHasBeenFound; once it is set, later
     * locations trigger no reload.
     */
    private Location location = null;

    @Bind(R.id.hibIntentBar)
    HomepageIntentBar hibIntentBar;
    @Bind(R.id.btnError)
    Button btnError;

    @Bind(R.id.gvExploreQuickSearch)
    GridView gvExploreQuickSearch;
    @Bind(R.id.rvTopPicksLoading)
    AutofitRecyclerView rvTopPicksLoading;
    @Bind(R.id.rvBrowseSuggestions)
    AutofitRecyclerView rvBrowseSuggestions;
    @Bind(R.id.srlBrowseSuggestion)
    SwipeRefreshLayout srlBrowseSuggestion;
    @Bind(R.id.tvError)
    TextView tvError;
    @Bind(R.id.view_animator)
    ViewAnimator viewAnimator;
    @Bind(R.id.top_picks_error_view)
    RelativeLayout vwError;
    @Bind(R.id.top_picks_loading_view)
    LinearLayout llLoading;

    @BindDimen(R.dimen.homepage_intent_bar_height_labelled)
    int intentBarLabelledHeight;
    @BindDimen(R.dimen.homepage_top_picks_padding_top_labelled)
    int topPicksPaddingTopLabelled;

    private QuickSearchGridViewAdapter quickSearchAdapter;

    /**
     * Number of placeholder cards shown while loading: 12 on wide screens and 4 otherwise, as
     * chosen in onCreateView.
     */
    private int fakeItemCount;

    /**
     * Replaced on every showTop call; the scroll listener reads the current instance to test
     * whether the list is at its top.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Bounds for the intent bar's translationY: shownTranslationY is 0 and hiddenTranslationY is
     * minus the labelled bar height, and the scroll listener clamps between them.
     */
    private float hiddenTranslationY;
    private float shownTranslationY = 0;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(
            LayoutInflater inflater,
            final ViewGroup containerViewGroup,
            Bundle savedInstanceState) {
        // The root is not attached here; the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.home_fragment, containerViewGroup, false);
        ButterKnife.bind(this, rootView);

        isExploreOpen = true;

        SlideInLeftAnimator itemAnimator = new SlideInLeftAnimator();
        itemAnimator.setAddDuration(300);
        rvBrowseSuggestions.setItemAnimator(itemAnimator);
        rvBrowseSuggestions.addOnScrollListener(onScrollListener);
        srlBrowseSuggestion.setOnRefreshListener(this);

        // getDimension returns pixels, and dividing by density gives the card width in dp; twice
        // that is room for two cards. Screens wider than that get side margins on every item in
        // both lists and 12 placeholders, while narrower screens get 4 placeholders.
        if (CommonStuff.screenWidth(getActivity())
                > (getResources().getDimension(R.dimen.top_picks_card_width)
                / getResources().getDisplayMetrics().density) * 2) {
            RecyclerView.ItemDecoration spacer = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                           RecyclerView.State state) {
                    // The margin is read from resources on every call and applied to the left and
                    // right only.
                    int margin = (int) getResources().getDimension(R.dimen.item_margin);
                    outRect.set(margin, 0, margin, 0);
                }
            };
            rvBrowseSuggestions.addItemDecoration(spacer);
            rvTopPicksLoading.addItemDecoration(spacer);
            fakeItemCount = 12;
        } else {
            fakeItemCount = 4;
        }

        gvExploreQuickSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Closes the grid first, then opens an activity for the tapped category, passing the
            // category and the last known address as extras. Type 98 goes to
            // CategoryNavigateActivity and every other type goes to SubjectMatterListActivity.
            // Nothing starts when the activity or the address is null, and an exception from
            // getLastAddress is shown in the error view.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExploreQuickSearch selectedQuickExplore = quickSearchAdapter.getItem(position);
                if (selectedQuickExplore != null) {
                    toggleQuickExplore();
                    Context ctx = getActivity();
                    try {
                        Address currentGeoLocation = getLastAddress();
                        if (ctx != null && currentGeoLocation != null) {
                            switch (selectedQuickExplore.getType()) {
                                case 98:
                                    Intent catActivity = new Intent(ctx, CategoryNavigateActivity.class);
                                    catActivity.putExtra("com.ralvenia.spotlight.jalise.intent.selectedQuickExplore", selectedQuickExplore);
                                    catActivity.putExtra("com.ralvenia.spotlight.jalise.intent.currentGeoLocation", currentGeoLocation);
                                    ctx.startActivity(catActivity);
                                    break;
                                default:
                                    Intent subMatterActivity = new Intent(ctx, SubjectMatterListActivity.class);
                                    subMatterActivity.putExtra("com.ralvenia.spotlight.jalise.intent.selectedQuickExplore", selectedQuickExplore);
                                    subMatterActivity.putExtra("com.ralvenia.spotlight.jalise.intent.currentGeoLocation", currentGeoLocation);
                                    ctx.startActivity(subMatterActivity);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError(e);
                    }
                }
            }
        });

        // The grid starts gone; populateQuickExplore briefly makes it visible, and the toggle
        // below hides it again when its slide animation ends.
        gvExploreQuickSearch.setVisibility(View.GONE);

        // This runs while isExploreOpen is still true, so it displays the loading child; the
        // toggle below then flips the flag to false.
        showLoadingState();
        setButtonImage();

        // Must run after binding, because it reads the bound dimensions and sets
        // hiddenTranslationY, which the scroll listener needs.
        setIntentBarParams();

        populateQuickExplore();
        toggleQuickExplore();
        setBrowseSuggestions();

        // Initiate background task to load values
        showTop();

        return rootView;
    }

    /**
     * With explore closed only the refresh spinner is stopped; with it open only the loading child
     * is shown. Neither branch does both.
     */
    private void showLoadingState() {
        if (!isExploreOpen) {
            srlBrowseSuggestion.setRefreshing(false);
        }
        if (isExploreOpen) {
            viewAnimator.setDisplayedChild(active_view.loading.ordinal());
        }
    }

    /**
     * Restarts the feed from scratch with offset 0, a new adapter and a one-column grid manager,
     * then shows the loading child and requests the first page. The retry button in showMsg also
     * calls this.
     */
    private void showTop() {
        offset = 0;
        adapter = new HomePageAdapter(getActivity());
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Items the adapter flags as the specific view type span every column and others span
            // one. With the span count of 1 set above, both cases give 1.
            @Override
            public int getSpanSize(int position) {
                return adapter.isSpecificTypeOfItemView(position) ? gridLayoutManager
                        .getSpanCount() : 1;
            }
        });
        rvBrowseSuggestions.setLayoutManager(gridLayoutManager);
        RecyclerView.OnScrollListener onLoadMoreListener =
                new InfiniteScrollListenerForRecyclerView(gridLayoutManager, 5) {
                    // Fired by the infinite-scroll listener near the end of the list; it requests
                    // the next page through appendBeforeToSMFeed.
                    @Override
                    public void loadMore(int page, int totalItemsCount) {
                        appendBeforeToSMFeed();
                    }
                };
        rvBrowseSuggestions.addOnScrollListener(onLoadMoreListener);
        rvBrowseSuggestions.setAdapter(adapter);
        viewAnimator.setDisplayedChild(active_view.loading.ordinal());
        loadInBackground();
    }

    /**
     * A step of 10 matches the page size the loader requests, so offset 0 becomes 10, then 20.
     */
    private void appendBeforeToSMFeed() {
        offset += 10;
        loadInBackground();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Need to do this to access parents methods
        parentScrollListener = (ScrollListener) activity;
    }

    @Override
    public Loader<ListResponse<SubjectMatterSearchResult>> onCreateLoader(int id, Bundle params) {
        HomeScreenItemsLoader homeScreenItemsLoader = null;
        try {
            Location currentGeoLocation = params.getParcelable("com.ralvenia.spotlight.jalise.intent.currentGeoLocation");
            homeScreenItemsLoader = new HomeScreenItemsLoader(getContext(), currentGeoLocation, offset);
        } catch (Exception e) {
            e.printStackTrace();
            showError(e);
        }
        return homeScreenItemsLoader;
    }

    @Override
    public void onLoadFinished(Loader<ListResponse<SubjectMatterSearchResult>> loader,
                               ListResponse<SubjectMatterSearchResult> data) {
        switch (loader.getId()) {
            case HOME_ITEMS_LOADER:

                if (srlBrowseSuggestion != null && srlBrowseSuggestion.isRefreshing()) {
                    srlBrowseSuggestion.setRefreshing(false);
                }
                // A failed load leaves the list untouched and switches to the error view with a
                // message chosen by exception type.
                if (data.getException() != null) {
                    showError(data.getException());
                    break;
                }
                // The requested offset 0 replaces the list; any other offset appends to it.
                if (offset == 0) {
                    adapter.setData(data.getReturnedData());
                } else {
                    adapter.updateList(data.getReturnedData());
                }
                // Pulls offset back after a short page. From 20, an empty page gives 10, so the
                // next load-more requests 20 again. From 20, four items give 14, so the next
                // load-more requests 24, just after items 20 to 23. From 0, seven items set offset
                // to 7.
                int newcount = data.getReturnedData().size();
                if (offset > 0 && newcount == 0) {
                    offset -= 10;
                } else if (offset > 0 && newcount < 10) {
                    offset -= (10 - newcount);
                } else if (newcount < 10) {
                    offset = newcount;
                }
                // The child is chosen from the adapter's total count, not from this page, so an
                // empty later page still keeps the results showing.
                int loaded = adapter.getItemCount();
                if (loaded == 0) {
                    if (viewAnimator.getDisplayedChild() != active_view.error.ordinal()) {
                        viewAnimator.setDisplayedChild(active_view.error.ordinal());
                    }
                    showMsg(getResources().getString(R.string.infra_error_ugh_title), null);
                } else {
                    if (viewAnimator.getDisplayedChild() != active_view.toppick.ordinal()) {
                        viewAnimator.setDisplayedChild(active_view.toppick.ordinal());
                    }
                }

                break;

        }
    }

    @Override
    public void onLoaderReset(Loader<ListResponse<SubjectMatterSearchResult>> loader) {
        // Do nothing
    }

    /**
     * Fills the four intent-bar tiles from the home explore list and wires their clicks. The list
     * must hold at least four entries, or get(3) throws IndexOutOfBoundsException. Both the More
     * and Close buttons toggle the quick-explore grid.
     */
    private void setButtonImage() {

        View.OnClickListener onClickSearchBar = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each tile's tag is set to its category below, and this handler relies on that
                // tag to know which tile was tapped. It opens SubjectMatterListActivity only when
                // both the activity and an address are available.
                Object tag = view.getTag();
                if (tag != null && tag instanceof ExploreQuickSearch) {

                    ExploreQuickSearch selectedQuickExplore = (ExploreQuickSearch) tag;
                    Context ctx = getActivity();
                    try {
                        Address currentGeoLocation = getLastAddress();
                        if (ctx != null && currentGeoLocation != null) {
                            Intent catActivity = new Intent(ctx, SubjectMatterListActivity.class);
                            catActivity.putExtra("com.ralvenia.spotlight.jalise.intent.selectedQuickExplore", selectedQuickExplore);
                            catActivity.putExtra("com.ralvenia.spotlight.jalise.intent.currentGeoLocation", currentGeoLocation);
                            ctx.startActivity(catActivity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError(e);
                    }
                }
            }
        };

        View.OnLongClickListener onLongClickSearchBar = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed, so it gets no handling of its
                // own.
                return false;
            }
        };

        List<ExploreQuickSearch> exploreToShowOnHome = CategoryManager.getInstance().getExploreForHome();

        hibIntentBar.ivPrimarySearch0.setImageResource(exploreToShowOnHome.get(0).getIcon());
        hibIntentBar.tvPrimarySearch0.setText(exploreToShowOnHome.get(0).getShortName());

        hibIntentBar.ivPrimarySearch1.setImageResource(exploreToShowOnHome.get(1).getIcon());
        hibIntentBar.tvPrimarySearch1.setText(exploreToShowOnHome.get(1).getShortName());

        hibIntentBar.ivPrimarySearch2.setImageResource(exploreToShowOnHome.get(2).getIcon());
        hibIntentBar.tvPrimarySearch2.setText(exploreToShowOnHome.get(2).getShortName());

        hibIntentBar.ivPrimarySearch3.setImageResource(exploreToShowOnHome.get(3).getIcon());
        hibIntentBar.tvPrimarySearch3.setText(exploreToShowOnHome.get(3).getShortName());

        hibIntentBar.llPrimarySearch0.setOnClickListener(onClickSearchBar);
        hibIntentBar.llPrimarySearch1.setOnClickListener(onClickSearchBar);
        hibIntentBar.llPrimarySearch2.setOnClickListener(onClickSearchBar);
        hibIntentBar.llPrimarySearch3.setOnClickListener(onClickSearchBar);

        // Tags must line up with the images and labels above; index n feeds both tile n's look and
        // its click target.
        hibIntentBar.llPrimarySearch0.setTag(exploreToShowOnHome.get(0));
        hibIntentBar.llPrimarySearch1.setTag(exploreToShowOnHome.get(1));
        hibIntentBar.llPrimarySearch2.setTag(exploreToShowOnHome.get(2));
        hibIntentBar.llPrimarySearch3.setTag(exploreToShowOnHome.get(3));

        hibIntentBar.llPrimarySearch0.setOnLongClickListener(onLongClickSearchBar);
        hibIntentBar.llPrimarySearch1.setOnLongClickListener(onLongClickSearchBar);
        hibIntentBar.llPrimarySearch2.setOnLongClickListener(onLongClickSearchBar);
        hibIntentBar.llPrimarySearch3.setOnLongClickListener(onLongClickSearchBar);

        View.OnClickListener toggleExploreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleQuickExplore();
            }
        };
        hibIntentBar.llMore.setOnClickListener(toggleExploreClickListener);
        hibIntentBar.llCloseMore.setOnClickListener(toggleExploreClickListener);
    }

    /**
     * Slides the list in only when it is not visible and the adapter already has items. It always
     * makes the bar visible and fades it to full opacity over 100ms, and setListener(null) drops
     * any listener left on the bar's animator.
     */
    private void setBrowseSuggestions() {
        // Add slide up view for browse suggestions only if hidden
        if (rvBrowseSuggestions.getVisibility() != View.VISIBLE && !isEmptyOrHasNothing()) {
            CommonStuff.slideView(rvBrowseSuggestions);
        }

        hibIntentBar.setVisibility(View.VISIBLE);
        hibIntentBar.animate().alpha(1.0f).setDuration(100).setInterpolator(decelerateInterpolator).setListener(null).start();
    }

    /**
     * True when no adapter exists yet or it holds no items.
     */
    boolean isEmptyOrHasNothing() {
        if (adapter == null || adapter.getItemCount() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The grid slides relative to the More icon's window position shifted 80 pixels left. Opening
     * stops any list fling, switches the bar state and shows the grid. Closing switches the bar
     * back and sets the grid to GONE only when the slide ends. The flag flips last, so the branch
     * reflects the state before the call.
     */
    private void toggleQuickExplore() {
        int[] moreLocation = new int[2];
        hibIntentBar.ivMore.getLocationInWindow(moreLocation);
        final int toX = moreLocation[0] - 80;

        if (!isExploreOpen) {
            rvBrowseSuggestions.stopScroll();
            hibIntentBar.setState(true);
            gvExploreQuickSearch.setVisibility(View.GONE);
            CommonStuff.slideView(gvExploreQuickSearch, toX, 0);
            gvExploreQuickSearch.setVisibility(View.VISIBLE);
        } else {
            hibIntentBar.setState(false);
            CommonStuff.slideView(gvExploreQuickSearch, toX, 0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    gvExploreQuickSearch.setVisibility(View.GONE);
                }
            });
        }
        isExploreOpen = !isExploreOpen;
    }

    /**
     * Each call builds a new adapter from all top-level explore categories. The grid is made
     * visible only when no adapter existed before, and the callback passed to runBeforeNextDraw
     * does nothing.
     */
    private void populateQuickExplore() {

        if (quickSearchAdapter == null) {
            gvExploreQuickSearch.setVisibility(View.VISIBLE);
            CommonStuff.runBeforeNextDraw(gvExploreQuickSearch, new SomeElementInterface() {
                @Override
                public void onViewReady(View view) {
                }
            });
        }

        List<ExploreQuickSearch> exploreOpts = CategoryManager.getInstance().getAllTopLevelExploreCategories();
        quickSearchAdapter = new QuickSearchGridViewAdapter(getActivity());
        gvExploreQuickSearch.setAdapter(quickSearchAdapter);
        quickSearchAdapter.setExploreQuickSearches(exploreOpts);
        quickSearchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
    }

    private void loadFakeItems() {
        rvTopPicksLoading.setAdapter(new LoadingItemsPlaceholdersViewAdapter(getActivity(), fakeItemCount));
    }

    /**
     * Placeholders are rebuilt only when is7Day is false; onResume passes false, so every resume
     * sets a fresh placeholder adapter.
     */
    void updatePlaceholders(boolean is7Day, boolean smallTalkEmpty) {
        if (!is7Day) {
            loadFakeItems();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePlaceholders(false, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setBrowseSuggestions();
    }

    @Override
    public void onRefresh() {
        offset = 0;
        viewAnimator.setDisplayedChild(active_view.loading.ordinal());
        loadInBackground();
    }

    /**
     * Maps the exception to a message. RetrofitError shows the no-internet text, IOException shows
     * the no-location text with a settings label on the button, and IllegalArgumentException shows
     * cannot-get-location, which is what the loader reports when it has no location. Anything else
     * shows the generic text. A null exception shows the results child instead of the error child.
     */
    private void showError(Exception exception) {
        if (exception != null) {
            if (exception instanceof RetrofitError) {
                showMsg(getActivity().getString(R.string.infra_error_no_internet_title), null);
            } else if (exception instanceof IOException) {
                showMsg(getString(R.string.no_location_error), getString(R.string.go_to_location_settings));
            } else if (exception instanceof IllegalArgumentException) {
                showMsg(getActivity().getString(R.string.cannot_get_location), null);
            } else {
                showGenericErrorMsg();
            }
            viewAnimator.setDisplayedChild(active_view.error.ordinal());
        } else {
            viewAnimator.setDisplayedChild(active_view.toppick.ordinal());
        }
    }


    private void showGenericErrorMsg() {
        showMsg(getActivity().getString(R.string.infra_error_something_broke_title), null);
    }

    /**
     * A null or empty buttonText falls back to the try-again label. Every call replaces the
     * button's listener with one that calls showTop, so any retry reloads from offset 0.
     */
    private void showMsg(String message, String buttonText) {
        tvError.setText(message);

        btnError.setText(TextUtils.isEmpty(buttonText)
                ? getActivity().getString(R.string.try_again_msg)
                : buttonText);

        btnError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTop();
            }
        });
    }

    @Override
    protected void newLocationHasBeenFound(Location currentLocation) {
        if (location == null) {
            location = currentLocation;
            viewAnimator.setDisplayedChild(active_view.loading.ordinal());
            loadInBackground(currentLocation);
        }
    }

    @Override
    protected void newAddressHasBeenFound(Address currentLocation) {
        // Ignore since we're only concerned with location
    }

    @Override
    protected void onLocationLookupFailed(ConnectionResult result) {
        Log.i(TAG, "GoogleApiClient connection failed: " + result.toString());
        if (!result.hasResolution()) {
            // Show a localized error dialog.
            GooglePlayServicesUtil.getErrorDialog(
                    result.getErrorCode(), getActivity(), 0).show();
        } else {
            // A resolution is available, so let the user resolve the error.
            try {
                result.startResolutionForResult(
                        getActivity(),
                        REQUEST_CODE_RESOLUTION);
            } catch (IntentSender.SendIntentException e) {
                Log.e(TAG, "Exception while starting resolution activity", e);
                showError(new IllegalArgumentException());
            }
        }
    }

    /**
     * getLastLocation may throw; such errors go to the error view and no loader is started.
     */
    private void loadInBackground() {
        try {
            loadInBackground(getLastLocation());
        } catch (Exception e) {
            e.printStackTrace();
            showError(e);
        }
    }

    /**
     * restartLoader replaces any running loader with this id, so a newer request's result
     * supersedes an older one for the same id.
     */
    private void loadInBackground(Location currentGeoLocation) {
        Bundle b = new Bundle();
        b.putSerializable("com.ralvenia.spotlight.jalise.intent.offset", offset);
        b.putParcelable("com.ralvenia.spotlight.jalise.intent.currentGeoLocation", currentGeoLocation);
        getActivity().getSupportLoaderManager().restartLoader(HOME_ITEMS_LOADER, b, this);
    }

    /**
     * Moves the intent bar with the list and snaps it when the scroll state changes, forwarding
     * every event to the host activity.
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        private int scrollState;
        private float translationY;

        private boolean isFirstItemOnTop() {
            return isFirstItemShownOnTop(gridLayoutManager);
        }

        private boolean isPastHalfway() {
            // With a 100px bar, the midpoint is -50: a translation of -40 counts as past halfway
            // and snaps shown, while -60 snaps hidden.
            return translationY > hiddenTranslationY / 2;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            parentScrollListener.onScrollStateChanged(newState);
            scrollState = newState;
            boolean topReached = isFirstItemOnTop();
            if (topReached) {
                parentScrollListener.animateOnScroll();
                hibIntentBar.animate().translationY(shownTranslationY).start();
            } else if (isPastHalfway()) {
                hibIntentBar.animate().translationY(shownTranslationY).start();
            } else {
                hibIntentBar.animate().translationY(hiddenTranslationY).start();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            parentScrollListener.onScrolled(dy);
            translationY = hibIntentBar.getTranslationY();

            translationY -= dy;
            if (translationY > shownTranslationY) {
                translationY = shownTranslationY;
            } else if (translationY < hiddenTranslationY) {
                translationY = hiddenTranslationY;
            }
            hibIntentBar.setTranslationY(translationY);
        }
    };

    /**
     * Fetches one page of top picks near the given location and caches the delivered response.
     * Being static, it keeps no reference to the fragment, and its offset is fixed at
     * construction.
     */
    static class HomeScreenItemsLoader extends AsyncTaskLoader<ListResponse<SubjectMatterSearchResult>> {
        private ServerFunctionality service;
        private Location currentLocation;
        private int offset;
        private ListResponse<SubjectMatterSearchResult> result;

        public HomeScreenItemsLoader(Context context,
                                     Location currentGeoLocation,
                                     int offset) {
            super(context);
            this.currentLocation = currentGeoLocation;
            this.offset = offset;
        }

        @Override
        public ListResponse<SubjectMatterSearchResult> loadInBackground() {
            service = PCCApplication.getInstance().getService();
            ListResponse<SubjectMatterSearchResult> rl = new ListResponse<>();
            if (currentLocation != null) {
                double clong = currentLocation.getLongitude();
                double clat = currentLocation.getLatitude();

                try {
                    List<SubjectMatterSearchResult> returnedVal =
                            service.getTopPicks(String.valueOf(clat), String.valueOf(clong), Constants.DISTANCE_KM, offset, 10);
                    rl.setReturnedData(returnedVal);
                } catch (Exception e) {
                    rl.setException(e);
                }
            } else {
                rl.setException(new IllegalArgumentException("Sorry, no address found!"));
                rl.setReturnedData(new ArrayList<SubjectMatterSearchResult>());
            }

            return rl;
        }

        /**
         * Handles a request to completely reset the Loader.
         */
        @Override
        protected void onReset() {
            // Stops any running load and drops the cached response, so the next start fetches
            // again.
            super.onReset();

            // Ensure the loader is stopped
            onStopLoading();
            result = null;
        }

        @Override
        public void deliverResult(ListResponse<SubjectMatterSearchResult> data) {
            // The response is cached before delivery so onStartLoading can skip a new request.
            result = data;
            super.deliverResult(data);
        }

        /**
         * Handles a request to start the Loader.
         */
        @Override
        protected void onStartLoading() {
            // A delivered page is kept, so only the first start sends a request.
            if (result == null) {
                forceLoad();
            }
        }

        /**
         * Handles a request to stop the Loader.
         */
        @Override
        protected void onStopLoading() {
            // cancelLoad asks the loader to cancel its pending load task.
            cancelLoad();
        }

    }
}
