package com.ralvenia.spotlight.jalise;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.adapter.ReviewSnippetRecyclerViewAdapter;
import com.ralvenia.spotlight.jalise.models.CategoryBase;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;

/**
 * The reviews of one place in one category. Started with the category's rating summary
 * (clickedCategoryReview) and the place (subjectMatter), or with a summary that names its place
 * itself (clickedUnsubCategoryReview). The stored review snippets of the place that list the
 * category are shown, best ranked and newest first, and follow later changes.
 */
public class ListOfReviewsActivity extends SubBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private String subjectMatterId;
    private String categoryId;
    private String title;

    private ReviewSnippetRecyclerViewAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_recyclerview);

        String subjectMatterName;
        SubjectMatterCategoryReviewSummary summary = (SubjectMatterCategoryReviewSummary)
                getIntent().getSerializableExtra("com.ralvenia.spotlight.jalise.intent.clickedUnsubCategoryReview");
        if (summary != null) {
            title = summary.getTitle();
            categoryId = summary.getCategoryUniqueID();
            subjectMatterId = summary.getSubject_matter_uniqueid();
            subjectMatterName = summary.getSubjectmattername();
        } else {
            CategoryBase category = (CategoryBase) getIntent().getSerializableExtra("com.ralvenia.spotlight.jalise.intent.clickedCategoryReview");
            SubjectMatter subjectMatter = (SubjectMatter) getIntent().getSerializableExtra("com.ralvenia.spotlight.jalise.intent.subjectMatter");
            title = category.getTitle();
            categoryId = category.getCategoryUniqueID();
            subjectMatterId = subjectMatter.getUniqueID();
            subjectMatterName = subjectMatter.getSubjectmattername();
        }
        setupActionBar(title, subjectMatterName);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        emptyView = (TextView) findViewById(android.R.id.empty);
        emptyView.setText(R.string.no_reviews);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ReviewSnippetRecyclerViewAdapter(this, null);
        recyclerView.setAdapter(adapter);

        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * reviewCategoriesIds holds the category ids of a review separated by commas.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, PCCDataContentProvider.REVIEW_SNIPPETS_URI, null,
                "subject_matter_id = ? AND (',' || reviewCategoriesIds || ',') LIKE ?",
                new String[]{subjectMatterId, "%," + categoryId + ",%"}, "review_rank,updateDate desc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        progressBar.setVisibility(View.GONE);
        adapter.swapCursor(data);
        emptyView.setVisibility(data == null || data.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public String getContentName() {
        return "List Of Reviews Screen";
    }

    @Override
    public String getContentID() {
        return "activity-list-of-reviews";
    }
}
