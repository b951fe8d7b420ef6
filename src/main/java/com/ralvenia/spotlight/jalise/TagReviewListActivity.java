/*
 * Reads the category from the clickedTag extra, titles the action bar with it and asks
 * SubjectMatterManager for the place summaries of that category. The callback hides the progress
 * bar, toggles the empty text, sets the subtitle to the number of places and attaches an
 * UnsubsForTagReviewRecyclerViewAdapter; before it runs, the screen has a title and no subtitle.
 */
package com.ralvenia.spotlight.jalise;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.adapter.UnsubsForTagReviewRecyclerViewAdapter;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;

import java.util.List;

/**
 * The places reviewed in a category (extra clickedTag), each with its ratings in that category,
 * from the local review summaries. A place opens its page; its ratings open its reviews in the
 * category.
 */
public class TagReviewListActivity extends SubBaseActivity {
    private Category tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recyclerview);
        // The extra must be present, as the title is read from it at once.
        tag = (Category) getIntent().getSerializableExtra("com.ralvenia.spotlight.jalise.intent.clickedTag");
        setupActionBar(tag.getTitle());

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        final TextView emptyView = (TextView) findViewById(android.R.id.empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView.setText(R.string.tag_reviews_empty);

        SubjectMatterManager.getInstance().getSubjectMatters(tag, new SubjectMatterManager.OnUnsubCategoryReviewLoadedListener() {
            @Override
            public void onUnsubCategoryReviewsLoaded(List<SubjectMatterCategoryReviewSummary> subjectMatters, int total_items) {
                progressBar.setVisibility(View.GONE);
                // The empty text shows only when no summaries came back.
                emptyView.setVisibility(subjectMatters.isEmpty() ? View.VISIBLE : View.GONE);
                // The subtitle counts the entries in the delivered list, so 12 summaries give the
                // tag_reviews_places text with 12.
                setActionBarSubtitle(getString(R.string.tag_reviews_places, subjectMatters.size()));
                recyclerView.setAdapter(new UnsubsForTagReviewRecyclerViewAdapter(subjectMatters));
            }
        }, 0);
    }

    @Override
    public String getContentName() {
        // The screen name and id are constants, the same whichever category is shown.
        return "Category Reviews Screen";
    }

    @Override
    public String getContentID() {
        return "activity-tag-reviews";
    }
}
