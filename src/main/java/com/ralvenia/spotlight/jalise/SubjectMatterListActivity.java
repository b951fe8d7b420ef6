package com.ralvenia.spotlight.jalise;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralvenia.spotlight.jalise.adapter.SubjectMatterResultsAdapter;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.fragments.BrowsableListingsMapFragment;
import com.ralvenia.spotlight.jalise.fragments.interfaces.BrowsableListingsInterface;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.CategoryBase;
import com.ralvenia.spotlight.jalise.models.ExploreQuickSearch;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;
import com.ralvenia.spotlight.jalise.search.SearchOverlay;
import com.ralvenia.spotlight.jalise.search.ui.ToolbarSearch;
import com.ralvenia.spotlight.jalise.search.utils.SearchUIUtils;
import com.ralvenia.spotlight.jalise.server.ListResponse;
import com.ralvenia.spotlight.jalise.server.SearchResultWithCat;
import com.ralvenia.spotlight.jalise.ui.widget.InfiniteScrollListenerForRecyclerView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Places near a location for a quick search of the home screen (extra selectedQuickExplore) or for
 * a category (extra clickedTag), at the address in currentGeoLocation. The places come from the
 * server's top picks around the address, page by page; for a quick-search group or a category only
 * those in one of its categories (or their subcategories) are kept. Nearest, Trending and Top
 * Picks keep all. Above the places a "Just show me" strip offers the categories to narrow to. The
 * menu switches between the list and the map of the places (BrowsableListingsMapFragment, which
 * reads them from the searchData extra); the search bar opens the SearchOverlay.
 */
public class SubjectMatterListActivity extends SubBaseActivity implements BrowsableListingsInterface,
        LoaderManager.LoaderCallbacks<ListResponse<SearchResultWithCat>> {

    private static final int PAGE_SIZE = 20;
    private static final String ARG_OFFSET = "com.ralvenia.spotlight.jalise.intent.offset";

    private ExploreQuickSearch quickExplore;
    private Category clickedTag;
    private Address address;
    private String title;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private View mapContainer;
    private SubjectMatterResultsAdapter adapter;

    /**
     * The server offset of the next page, and whether the last page was full.
     */
    private int offset;
    private boolean hasMore = true;
    private boolean loading;
    private int placeCount;
    private boolean showingMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_matter_list);

        Intent intent = getIntent();
        quickExplore = (ExploreQuickSearch) intent.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.selectedQuickExplore");
        clickedTag = (Category) intent.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.clickedTag");
        address = intent.getParcelableExtra("com.ralvenia.spotlight.jalise.intent.currentGeoLocation");
        title = clickedTag != null ? clickedTag.getTitle() : quickExplore != null ? quickExplore.getLongName() : getString(R.string.explore_all_places);
        setupActionBar(title, SearchOverlay.getLocationName(address));

        ToolbarSearch toolbarSearch = (ToolbarSearch) findViewById(R.id.toolbar_search);
        toolbarSearch.setTerms(title);
        toolbarSearch.setLocation(SearchOverlay.getLocationName(address));
        toolbarSearch.getTextField().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchOverlay.show(SubjectMatterListActivity.this, title, address);
            }
        });
        toolbarSearch.getFilterButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent categories = new Intent(SubjectMatterListActivity.this, CategoryNavigateActivity.class);
                categories.putExtra("com.ralvenia.spotlight.jalise.intent.currentGeoLocation", address);
                startActivity(categories);
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyView = (TextView) findViewById(android.R.id.empty);
        mapContainer = findViewById(R.id.map_container);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SubjectMatterResultsAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new InfiniteScrollListenerForRecyclerView(layoutManager, 5) {
            @Override
            public void loadMore(int page, int totalItemsCount) {
                loadNextPage();
            }
        });

        if (address == null) {
            progressBar.setVisibility(View.GONE);
            emptyView.setText(R.string.location_unknown);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        if (loading || !hasMore || address == null) {
            return;
        }
        loading = true;
        Bundle args = new Bundle();
        args.putInt(ARG_OFFSET, offset);
        getSupportLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public Loader<ListResponse<SearchResultWithCat>> onCreateLoader(int id, Bundle args) {
        progressBar.setVisibility(View.VISIBLE);
        return new ExploreLoader(this, quickExplore, clickedTag, address, args.getInt(ARG_OFFSET));
    }

    @Override
    public void onLoadFinished(Loader<ListResponse<SearchResultWithCat>> loader, ListResponse<SearchResultWithCat> data) {
        ExploreLoader exploreLoader = (ExploreLoader) loader;
        progressBar.setVisibility(View.GONE);
        loading = false;
        if (data.getException() != null) {
            hasMore = false;
            if (adapter.getItemCount() == 0) {
                emptyView.setText(R.string.explore_load_failed);
                emptyView.setVisibility(View.VISIBLE);
            }
            return;
        }
        List<SearchResultWithCat> rows = data.getReturnedData();
        boolean placesAdded = false;
        for (SearchResultWithCat row : rows) {
            if (row.getDatatype() == 1) {
                row.setRank(++placeCount);
                placesAdded = true;
            }
        }
        if (exploreLoader.offset == 0) {
            adapter.setData(rows);
        } else {
            adapter.updateList(rows);
        }
        offset = exploreLoader.offset + exploreLoader.serverCount;
        hasMore = exploreLoader.serverCount == PAGE_SIZE;
        emptyView.setText(R.string.explore_no_results);
        emptyView.setVisibility(placeCount == 0 && !hasMore ? View.VISIBLE : View.GONE);
        // A page whose places all fell outside the categories adds nothing to scroll to, so the
        // next one is asked for at once (posted: the loader is still delivering this page)
        if (!placesAdded) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    loadNextPage();
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<ListResponse<SearchResultWithCat>> loader) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchUIUtils.addSearchToolbar(this, menu);
        MenuItem mapItem = menu.add(Menu.NONE, R.id.menu_explore_map, Menu.NONE,
                showingMap ? R.string.explore_show_list : R.string.explore_show_map);
        MenuItemCompat.setShowAsAction(mapItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_explore_map) {
            if (showingMap) {
                hideMap();
            } else {
                expandMap();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (showingMap) {
            hideMap();
        } else {
            super.onBackPressed();
        }
    }

    private void hideMap() {
        Fragment map = getSupportFragmentManager().findFragmentByTag("tag_property_map");
        if (map != null) {
            getSupportFragmentManager().beginTransaction().remove(map).commit();
        }
        mapContainer.setVisibility(View.GONE);
        showingMap = false;
        supportInvalidateOptionsMenu();
    }

    // BrowsableListingsInterface

    /**
     * The places shown, without the category strip.
     */
    @Override
    public List<SubjectMatterSearchResult> getListings() {
        List<SubjectMatterSearchResult> listings = new ArrayList<>();
        for (SubjectMatterSearchResult result : adapter.getData()) {
            if (!(result instanceof SearchResultWithCat) || ((SearchResultWithCat) result).getDatatype() == 1) {
                listings.add(result);
            }
        }
        return listings;
    }

    /**
     * Shows listings instead of the loaded ones; meta is the server offset that follows them.
     */
    @Override
    public void setListingsData(List<SubjectMatterSearchResult> listings, int meta) {
        adapter.setData(listings);
        placeCount = listings.size();
        offset = meta;
    }

    @Override
    public void clickOnMap(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            expandMap();
        }
    }

    /**
     * Puts the map of the places loaded so far over the list.
     */
    @Override
    public void expandMap() {
        getIntent().putExtra("com.ralvenia.spotlight.jalise.intent.searchData", new ArrayList<>(adapter.getData()));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.map_container, BrowsableListingsMapFragment.newInstance(getIntent()), "tag_property_map")
                .commit();
        mapContainer.setVisibility(View.VISIBLE);
        showingMap = true;
        supportInvalidateOptionsMenu();
    }

    @Override
    public String getOrigin() {
        return "explore";
    }

    @Override
    public String getContentName() {
        return "Explore Screen";
    }

    @Override
    public String getContentID() {
        return "activity-explore";
    }

    /**
     * Loads one page of top picks around the address (offset, PAGE_SIZE) and keeps the places in
     * the selected categories, as rows of type 1; the first page starts with the category strip
     * (type 2) when there are categories to narrow to. serverCount is how many places the server
     * sent, so the caller knows where the next page starts and whether there is one.
     */
    static class ExploreLoader extends AsyncTaskLoader<ListResponse<SearchResultWithCat>> {
        private final ExploreQuickSearch quickExplore;
        private final Category clickedTag;
        private final Address address;
        final int offset;
        int serverCount;
        private ListResponse<SearchResultWithCat> result;

        ExploreLoader(Context context, ExploreQuickSearch quickExplore, Category clickedTag, Address address, int offset) {
            super(context);
            this.quickExplore = quickExplore;
            this.clickedTag = clickedTag;
            this.address = address;
            this.offset = offset;
        }

        @Override
        public ListResponse<SearchResultWithCat> loadInBackground() {
            ListResponse<SearchResultWithCat> response = new ListResponse<>();
            List<SearchResultWithCat> rows = new ArrayList<>();
            try {
                List<Category> all = PCCDbSource.getInstance().getAllCategories();
                List<Category> panels = new ArrayList<>();
                Set<String> categoryIds = selectCategories(all, panels);

                List<SubjectMatterSearchResult> page = PCCApplication.getInstance().getService().getTopPicks(
                        String.valueOf(address.getLatitude()), String.valueOf(address.getLongitude()),
                        Constants.DISTANCE_KM, offset, PAGE_SIZE);
                serverCount = page == null ? 0 : page.size();

                if (offset == 0 && !panels.isEmpty()) {
                    rows.add(toRow(null, 2, panels));
                }
                if (page != null) {
                    for (SubjectMatterSearchResult result : page) {
                        if (categoryIds == null || isInCategories(result, categoryIds)) {
                            rows.add(toRow(result, 1, null));
                        }
                    }
                }
                response.setReturnedData(rows);
            } catch (Exception e) {
                response.setException(e);
            }
            return response;
        }

        /**
         * The ids of the categories to keep (null: keep every place), and into panels the
         * categories offered for narrowing: the subcategories of the selected ones, or every top
         * category when all places are kept. A category stands for itself and its subcategories;
         * a quick-search group for the categories that carry its quick-search type or, when none
         * does, the top categories named like it.
         */
        private Set<String> selectCategories(List<Category> all, List<Category> panels) {
            HashMap<String, List<Category>> children = new HashMap<>();
            List<Category> roots = new ArrayList<>();
            for (Category category : all) {
                String parent = category.getParent_category_uniqueID();
                if (TextUtils.isEmpty(parent)) {
                    roots.add(category);
                } else {
                    if (!children.containsKey(parent)) {
                        children.put(parent, new ArrayList<Category>());
                    }
                    children.get(parent).add(category);
                }
            }

            List<Category> selected = new ArrayList<>();
            if (clickedTag != null) {
                selected.add(clickedTag);
            } else if (quickExplore == null || quickExplore.getType() == Constants.NEAREST
                    || quickExplore.getType() == Constants.TRENDING || quickExplore.getType() == Constants.TOP_PICKS) {
                panels.addAll(roots);
                return null;
            } else {
                for (Category category : all) {
                    if (category.getQuick_expore_search_type() == quickExplore.getType()) {
                        selected.add(category);
                    }
                }
                if (selected.isEmpty()) {
                    for (Category root : roots) {
                        if (root.getTitle() != null && (root.getTitle().equalsIgnoreCase(quickExplore.getLongName())
                                || root.getTitle().equalsIgnoreCase(quickExplore.getShortName()))) {
                            selected.add(root);
                        }
                    }
                }
            }
            for (Category category : selected) {
                if (children.containsKey(category.getUniqueID())) {
                    panels.addAll(children.get(category.getUniqueID()));
                }
            }

            Set<String> ids = new HashSet<>();
            List<Category> pending = new ArrayList<>(selected);
            while (!pending.isEmpty()) {
                Category category = pending.remove(pending.size() - 1);
                if (ids.add(category.getUniqueID()) && children.containsKey(category.getUniqueID())) {
                    pending.addAll(children.get(category.getUniqueID()));
                }
            }
            return ids;
        }

        /**
         * Uses the categories the server sent with the place, else those stored for it.
         */
        private static boolean isInCategories(SubjectMatterSearchResult result, Set<String> categoryIds) {
            List<? extends CategoryBase> categories = result.getCategories();
            if (categories == null || categories.isEmpty()) {
                categories = PCCDbSource.getInstance().getSubjectMatterCategories(result.getUniqueID());
            }
            for (CategoryBase category : categories) {
                if (categoryIds.contains(category.getCategoryUniqueID())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A result row as the server's SearchResultWithCat: the place's own fields (none for the
         * strip), its row type and the strip's categories.
         */
        private static SearchResultWithCat toRow(SubjectMatterSearchResult place, int datatype, List<Category> panels) {
            ObjectMapper mapper = CommonStuff.getObjectMapper();
            ObjectNode row = place != null ? (ObjectNode) mapper.valueToTree(place) : mapper.createObjectNode();
            row.put("datatype", datatype);
            if (panels != null) {
                row.set("listCategories", mapper.valueToTree(panels));
            }
            return mapper.convertValue(row, SearchResultWithCat.class);
        }

        @Override
        public void deliverResult(ListResponse<SearchResultWithCat> data) {
            result = data;
            super.deliverResult(data);
        }

        @Override
        protected void onStartLoading() {
            if (result == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
            result = null;
        }
    }
}
