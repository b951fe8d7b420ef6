/*
 * Shows a searchable list of review requests from the "search" path under the provider's
 * REVIEWS_REQUEST_TM_URI, newest first by tm.createdDate. onCreate sets up the list and spinner,
 * derives requestSearchUri, gives RequestTMCursorAdapter a filter provider and starts tmLoader.
 * When a load finishes, the cursor goes to the adapter and the view shows either the rows or the
 * no_requests_tm text. Typed search text is sent to the adapter's filter, which runs a LIKE query
 * over five joined columns, including the sender name. The loader and the filter use the same URI
 * and sort order, so results stay ordered the same way.
 */
package com.ralvenia.spotlight.jalise;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.FilterQueryProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.adapter.RequestTMCursorAdapter;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;

public class RequestTMActivity extends SubBaseActivity implements SearchView.OnQueryTextListener {
	RecyclerView recyclerView;
	RequestTMCursorAdapter adapter;

	/**
	 * The same value appears in RequestFMActivity, but each activity has its own LoaderManager, so
	 * the IDs do not collide.
	 */
	int TM_LOADER_ID = 9878;
	private Uri requestSearchUri;

	/**
	 * The tm alias, like s, sn, c and u in the filter, must be defined by the provider's search
	 * query.
	 */
	private String sortOrder = "tm.createdDate desc";
	ProgressBar progress_bar;
	TextView list_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tm_requests);


		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		list_empty = (TextView) findViewById(R.id.list_empty);
		progress_bar.setVisibility(View.VISIBLE);
		
		if (progress_bar != null) {
    		progress_bar.setIndeterminate(true);
    		int color = getResources().getColor(R.color.primary);
    		progress_bar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    	}
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        
        // Adding the "search" segment sends both the loader and the filter to the provider's
        // search path.
        requestSearchUri = PCCDataContentProvider.REVIEWS_REQUEST_TM_URI
        						.buildUpon().appendPath("search").build();

		adapter = new RequestTMCursorAdapter(this, null);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// The rows whose name, number, category, request text or sender hold the typed text.
				String filter = "%" + constraint.toString() + "%";
				// The wildcard value fills all five placeholders. For example, typing "jo" matches
				// a row whose subject matter, number, category title, request text or sender name
				// contains "jo".
				return getContentResolver().query(requestSearchUri, null, "s.subjectmattername LIKE ? OR sn.telephonenumber LIKE ?"
						+ " OR c.title LIKE ? OR tm.reviewRequestText LIKE ? OR u.name LIKE ?", new String[]{filter, filter, filter, filter, filter}, sortOrder);
			}
		});
		recyclerView.setAdapter(adapter);
		
		getSupportLoaderManager().initLoader(TM_LOADER_ID, new Bundle(), tmLoader);
	}

	private LoaderManager.LoaderCallbacks<Cursor> tmLoader = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Loads every row on the search path with no selection, in the same order the filter
			// queries use.
			return new CursorLoader(PCCApplication.getAppContext(), requestSearchUri, null, null, null, sortOrder);
		}
	
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cr) {
			adapter.swapCursor(cr);
			
			// On a cursor with no rows moveToFirst returns false, so the empty-list text is shown.
			if (cr.moveToFirst() && cr.getCount() != 0) {
				list_empty.setVisibility(View.GONE);
			} else {
				list_empty.setText(R.string.no_requests_tm);
				list_empty.setVisibility(View.VISIBLE);
			}
			progress_bar.setVisibility(View.GONE);
		}
	
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			adapter.swapCursor(null);
			// After a reset the spinner is visible again until the next load finishes.
			progress_bar.setVisibility(View.VISIBLE);
		}
	};


	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_unsub, menu);
		((SearchView) menu.findItem(R.id.action_search).getActionView()).setOnQueryTextListener(this);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Each edit re-runs the provider query through the filter. Returning false leaves
		// suggestion handling to the SearchView.
		adapter.getFilter().filter(newText);
		return false;
	}

	@Override
	public String getContentName() {
		return "Request To Me Screen";
	}

	@Override
	public String getContentID() {
		return "activity_11";
	}
}
