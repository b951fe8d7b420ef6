/*
 * Shows the device call log as a pickable list in a RecyclerView. It loads every call through a
 * CursorLoader and narrows the list as the user types a search. onCreateView builds the views and
 * the adapter, which starts with no cursor, and installs a FilterQueryProvider. It then starts the
 * loader, whose callbacks swap the result into the adapter and switch the empty and progress
 * views. Later text changes go to the adapter's filter instead of the loader, which produces a
 * separate name-or-number query.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.adapter.RecentActivityForPickupAdapter;

public class RecentActivityPickupFragment extends Fragment implements SearchView.OnQueryTextListener{
	

	/**
	 * The loader is registered under this id on the host activity's LoaderManager, so initLoader
	 * reuses a loader already registered there with this id instead of creating a new one.
	 */
	public static final int RECENT_ACTIVTIY_LOADER_ID = 799;
	
	ProgressBar progress_bar;
	TextView list_empty;
	RecyclerView recyclerView;
	RecentActivityForPickupAdapter adapter;



	public RecentActivityPickupFragment() {}

	
	
	/**
	 * The intent's extras become the fragment arguments. An intent with no extras gets an empty
	 * Bundle, so a fragment made here always has non-null arguments.
	 */
	public static RecentActivityPickupFragment newInstance(Intent intent){
		RecentActivityPickupFragment shareFragment = new RecentActivityPickupFragment();
		Bundle extras = intent.getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		shareFragment.setArguments(extras);
		
		return shareFragment;
	}
	
	/**
	 * Returns the fragment already registered under the tag "call_log", or a new one. Later
	 * lookups find it only if the caller adds it with that same tag.
	 */
	public static RecentActivityPickupFragment getInstance(
			FragmentManager fragmentManager, Intent intent) {
		RecentActivityPickupFragment fragment = (RecentActivityPickupFragment) fragmentManager
				.findFragmentByTag("call_log");
		if (fragment == null) {
			fragment = newInstance(intent);
		}

		return fragment;
	}


	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);



		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
		list_empty = (TextView) view.findViewById(android.R.id.empty);
		String empty_call_list = getResources().getString(R.string.empty_call_list);
		list_empty.setText(empty_call_list);
		// The spinner stays visible until onLoadFinished hides it.
		progress_bar.setVisibility(View.VISIBLE);
		 
		 recyclerView.setHasFixedSize(true);
		 recyclerView.setItemAnimator(new DefaultItemAnimator());
		 recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		 
		 // Create and set our adapter (initally it has no Cursor)
		 adapter = new RecentActivityForPickupAdapter(getActivity(), null);
		 // The provider turns search text into its own call-log query, so filtered results come
		 // from this method and not from the loader.
		 adapter.setFilterQueryProvider(new FilterQueryProvider() {
			
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// Wrapping the text in % makes LIKE match anywhere in the value, so "ann" becomes
				// "%ann%" and matches "Joanna".
				String searchable = "%"+constraint.toString()+"%";
				// The projection and sort order are the same as the loader's, so the adapter sees
				// the same columns whether or not a filter is active.
				String[] projection = { CallLog.Calls._ID, CallLog.Calls.NUMBER,
						CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE,
						CallLog.Calls.DATE,CallLog.Calls.TYPE };
				String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
				String filter = CallLog.Calls.CACHED_NAME +" LIKE ? OR " +
						CallLog.Calls.NUMBER+" LIKE ?";
				// The same pattern is bound to both placeholders, and the OR lets a row match on
				// either the cached name or the number.
				String[] args = new String[]{searchable, searchable};
				Cursor cursor = 
						PCCApplication.getAppContext().getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, filter, args, sortOrder);
				return cursor;
			}
		});
	    recyclerView.setAdapter(adapter);


	    // The Bundle passed here is not read by onCreateLoader.
	    getActivity().getSupportLoaderManager().initLoader(RECENT_ACTIVTIY_LOADER_ID, new Bundle(), recentActivityLoader);

		return view;
	 }


	private LoaderManager.LoaderCallbacks<Cursor> recentActivityLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			String[] projection = { CallLog.Calls._ID, CallLog.Calls.NUMBER,
					CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE,
					CallLog.Calls.DATE,CallLog.Calls.TYPE };
			String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;			
			CursorLoader cursorLoader = 
					new CursorLoader(PCCApplication.getAppContext(), CallLog.Calls.CONTENT_URI, projection, null, null, sortOrder);
			return cursorLoader;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
			adapter.swapCursor(cursor);

			// moveToFirst returns false on a cursor with no rows, so an empty call log shows the
			// empty label.
			if (!cursor.moveToFirst() || cursor.getCount()==0) {
				list_empty.setVisibility(View.VISIBLE);
			}else {
				list_empty.setVisibility(View.GONE);
			}
			progress_bar.setVisibility(View.GONE);

		}
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Dropping the cursor stops the adapter from using data the loader is releasing. The
			// spinner shows until the next result arrives.
			adapter.swapCursor(null);
			progress_bar.setVisibility(View.VISIBLE);
		}			
	};



	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}



	@Override
	public boolean onQueryTextChange(String newText) {
		// Each change in the search text is handed to the adapter's filter, which uses the
		// provider installed in onCreateView. Returning false leaves the SearchView's default
		// handling in place.
		adapter.getFilter().filter(newText);
		return false;
	}
	
	

}
