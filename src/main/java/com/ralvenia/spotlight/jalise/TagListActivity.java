/*
 * Reads the category from the clickedTag extra, titles the action bar with it and its direct
 * subcategory count, then asks CategoryManager for the subcategories with their review counts. The
 * list arrives in a callback, which hides the progress bar, shows the empty text when the list is
 * empty and only then attaches a TagRecyclerViewAdapter, so the recycler has no adapter until the
 * load ends.
 */
package com.ralvenia.spotlight.jalise;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.adapter.TagRecyclerViewAdapter;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.models.Category;

import java.util.List;

/**
 * The subcategories of a category (extra clickedTag, which must have some), each with its number
 * of reviewed places. A subcategory opens its own subcategories or, when it has none, its places.
 */
public class TagListActivity extends SubBaseActivity {
    private Category tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recyclerview);
        // The extra must be present and hold a subcategory list, since the next line dereferences
        // both; without it onCreate throws.
        tag = (Category) getIntent().getSerializableExtra("com.ralvenia.spotlight.jalise.intent.clickedTag");
        // The subtitle counts direct children only, so a category with 3 subcategories shows the
        // description with "3".
        setupActionBar(tag.getTitle(), getString(R.string.content_description_tag, String.valueOf(tag.getCategory().size())));

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        final TextView emptyView = (TextView) findViewById(android.R.id.empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView.setText(R.string.tag_list_empty);

        CategoryManager.getInstance().getCountReviewsForSubCategories(tag, new CategoryManager.OnCategoryPopulatedLoadedListener() {
            @Override
            public void onCategoryPopulatedLoaded(List<Category> categories) {
                progressBar.setVisibility(View.GONE);
                // An empty result leaves the empty text as the only visible content.
                emptyView.setVisibility(categories.isEmpty() ? View.VISIBLE : View.GONE);
                recyclerView.setAdapter(new TagRecyclerViewAdapter(TagListActivity.this, categories));
            }
        });
    }

    @Override
    public String getContentName() {
        return "Category Screen";
    }

    @Override
    public String getContentID() {
        return "activity-tag-list";
    }
}
