/*
 * Shows a list of categories in a RecyclerView, in one of two modes chosen from the launch intent.
 * When a clicked category is passed in, the action bar shows that category and its children are
 * fetched asynchronously from CategoryManager by its unique ID; otherwise the full hierarchical
 * category list is fetched. Both callbacks hide the spinner, toggle the empty-list text and
 * install a new CategoryNavigationAdapter that is also handed the last known location from the
 * intent. The spinner stays visible from creation until whichever callback arrives.
 */
package com.ralvenia.spotlight.jalise;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.location.Address;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.adapter.CategoryNavigationAdapter;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.models.Category;

import java.io.Serializable;
import java.util.List;

public class CategoryNavigateActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    CategoryNavigationAdapter adapter;
    TextView list_empty;
    ProgressBar progress_bar;
    /**
     * Taken from the launch intent and passed to every adapter built here; it stays null when the
     * intent carries no location extra.
     */
    Address mLastKnownLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.fragment_recyclerview);
        progress_bar = (ProgressBar) findViewById (R.id.progress_bar);
        list_empty = (TextView) findViewById (android.R.id.empty);
        progress_bar.setVisibility (View.VISIBLE);

        if (progress_bar != null) {
            progress_bar.setIndeterminate (true);
            int color = getResources ().getColor (R.color.primary);

            // MULTIPLY tints the indeterminate spinner drawable with the primary colour.
            progress_bar.getIndeterminateDrawable ().setColorFilter (color, PorterDuff.Mode.MULTIPLY);
        }

        recyclerView = (RecyclerView) findViewById (R.id.recycler_view);
        recyclerView.setHasFixedSize (true);
        recyclerView.setItemAnimator (new DefaultItemAnimator ());
        recyclerView.setLayoutManager (new LinearLayoutManager (this));

        Intent launchIntent = getIntent ();
        if(launchIntent != null){
            mLastKnownLocation = launchIntent.getParcelableExtra("com.ralvenia.spotlight.jalise.intent.currentGeoLocation");
            Serializable clicked = launchIntent.getSerializableExtra ("com.ralvenia.spotlight.jalise.intent.clickedTag");
            if (clicked != null) {
                Category cat = (Category) clicked;
                ActionBar ab = getSupportActionBar ();
                if(ab != null) {
                    ab.setTitle (cat.getTitle ());
                    // Counted from the clicked category's own child list, not from the list loaded
                    // below; for example three children gives "3 sub categories".
                    ab.setSubtitle (String.format ("%d sub categories", cat.getCategory ().size ()));
                }

                // The list is filled only when this callback runs; until then the spinner stays
                // visible and the recycler has no adapter.
                CategoryManager.getInstance ().getChildCategories (cat.getUniqueID (), new CategoryManager.OnCategoryPopulatedLoadedListener () {
                    @Override
                    public void onCategoryPopulatedLoaded(List<Category> categories) {
                        progress_bar.setVisibility (View.GONE);
                        // An empty result shows the empty-view text in place of the blank list.
                        if (categories.size () == 0)
                            list_empty.setVisibility (View.VISIBLE);
                        else
                            list_empty.setVisibility (View.GONE);

                        adapter = new CategoryNavigationAdapter (CategoryNavigateActivity.this, categories);
                        adapter.setLocation(mLastKnownLocation);
                        recyclerView.setAdapter (adapter);
                    }
                });
            } else {
                // A missing category extra, like a missing intent, falls back to the full category
                // list.
                loadNormal ();
            }
        } else {
            loadNormal ();
        }
    }

    private void loadNormal(){
        // Labels the action bar "All Categories" with the count of what was returned, so twelve
        // categories give "12 categories".
        CategoryManager.getInstance ().getHierchialCategories (new CategoryManager.OnCategoryLoadedListener () {
            @Override
            public void onCategoriesLoaded(List<Category> categories) {
                ActionBar ab = getSupportActionBar ();
                if(ab != null){
                    ab.setTitle ("All Categories");
                    ab.setSubtitle (String.format ("%d categories", categories.size ()));
                }

                // Each load builds a new adapter rather than updating an existing one.
                adapter = new CategoryNavigationAdapter (CategoryNavigateActivity.this, categories);
                adapter.setLocation(mLastKnownLocation);
                recyclerView.setAdapter (adapter);

                progress_bar.setVisibility (View.GONE);
                if (categories.size () == 0)
                    list_empty.setVisibility (View.VISIBLE);
                else
                    list_empty.setVisibility (View.GONE);
            }
        });
    }
}
