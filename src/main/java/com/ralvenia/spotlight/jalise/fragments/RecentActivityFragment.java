/*
 * Shows the device's call log and SMS messages as one list, newest first within each source, and
 * reports list scrolling to the host activity. onCreateView builds the list and adapter, then
 * starts two cursor loaders that share one callback object. Each finished load is kept in its own
 * field, and the non-null cursors are merged, call log rows before SMS rows, into a single cursor
 * for the adapter. Search text is passed to the adapter's filter, which queries only the call log
 * by cached name or number. Scroll events are forwarded to the host, which onAttach requires to
 * implement ScrollListener.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.PorterDuff;
import android.net.Uri;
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
import android.view.animation.DecelerateInterpolator;
import android.widget.FilterQueryProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ScrollListener;
import com.ralvenia.spotlight.jalise.adapter.RecentActivityAdapter;

import java.util.ArrayList;
import java.util.List;

public class RecentActivityFragment extends Fragment implements
		SearchView.OnQueryTextListener {
	/**
	 * Latest call log cursor; kept so a later SMS load can be merged with it.
	 */
	Cursor recentActivityCursor;
	/**
	 * Latest SMS cursor; kept so a later call log load can be merged with it.
	 */
	Cursor recentSMSCursor;
	RecyclerView recyclerView;
	RecentActivityAdapter adapter;
	ProgressBar progress_bar;
	TextView list_empty;
	LinearLayoutManager lmanager;

	private ScrollListener parentScrollListener;

	private float minScrollOffset = 0.00f;

	/**
	 * True only when the first adapter item is visible with its top at the list's top edge, or
	 * when no position can be found. Example: position 0 with top -12 gives false, and position 0
	 * with top 0 gives true.
	 */
	public static boolean isFirstItemShownOnTop(
			LinearLayoutManager linearLayoutManager) {
		if (linearLayoutManager != null) {
			int firstVisibleItemPosition = linearLayoutManager
					.findFirstVisibleItemPosition();
			if (firstVisibleItemPosition != RecyclerView.NO_POSITION) {
				int top = linearLayoutManager
						.findViewByPosition(firstVisibleItemPosition).getTop();
				return !(firstVisibleItemPosition != 0 || top != 0);
			}
		}
		return true;
	}

	public static final int RECENT_ACTIVTIY_LOADER_ID = 799;
	public static final int RECENT_SMS_ACTIVTIY_LOADER_ID = 800;

	/**
	 * One callback object serves both loader ids; the id picks the query and the field that stores
	 * the result.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> recentActivityLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
			CursorLoader loader;
			switch (id) {
			case RECENT_ACTIVTIY_LOADER_ID:
				String[] projectionFields = new String[] { CallLog.Calls._ID,
						CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
						CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DATE,
						CallLog.Calls.TYPE };
				String sortOrder = CallLog.Calls.DATE + " DESC";
				loader = new CursorLoader(PCCApplication.getAppContext(),
						CallLog.Calls.CONTENT_URI, projectionFields, null, null,
						sortOrder);
				break;

			// Any id other than the call log id, including the SMS id, queries the SMS provider by
			// its column names, newest first.
			default:
				projectionFields = new String[] { "_id", "address", "person",
						"date", "type", };

				sortOrder = "date DESC";
				loader = new CursorLoader(PCCApplication.getAppContext(),
						Uri.parse("content://sms/"), projectionFields, null,
						null, sortOrder);
				break;
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// The cursor is stored before merging, so each load rebuilds the list from whatever
			// both loaders have delivered so far.
			switch (loader.getId()) {
			case RECENT_ACTIVTIY_LOADER_ID:
				recentActivityCursor = cursor;
				break;
			case RECENT_SMS_ACTIVTIY_LOADER_ID:
				recentSMSCursor = cursor;
				break;
			}
			List<Cursor> cursors = new ArrayList<Cursor>();
			if (recentActivityCursor != null)
				cursors.add(recentActivityCursor);
			if (recentSMSCursor != null)
				cursors.add(recentSMSCursor);
			if (cursors.isEmpty())
				cursors.add(null);
			Cursor[] tobemerged = cursors
					.toArray(new Cursor[cursors.size()]);
			MergeCursor mergedCursor = new MergeCursor(tobemerged);
			adapter.swapCursor(mergedCursor);
			// With no cursors yet (a provider that answers null), the MergeCursor gets a single null
			// entry and has zero rows, so the empty message shows until a loader delivers data.
			if (!mergedCursor.moveToFirst()
					|| mergedCursor.getCount() == 0) {
				list_empty.setVisibility(View.VISIBLE);
			} else {
				list_empty.setVisibility(View.GONE);
			}
			progress_bar.setVisibility(View.GONE);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Detaches the adapter from the merged cursor and shows the progress bar again until a
			// new load finishes.
			adapter.swapCursor(null);
			progress_bar.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Passes the intent's extras, or an empty Bundle when it has none, as the fragment's
	 * arguments.
	 */
	public static RecentActivityFragment newInstance(Intent intent) {
		RecentActivityFragment shareFragment = new RecentActivityFragment();
		Bundle extras = intent.getExtras();
		if (extras == null) {
			extras = new Bundle();
		}
		shareFragment.setArguments(extras);

		return shareFragment;
	}

	/**
	 * Reuses a fragment already registered under the "call_log" tag, or creates a new one without
	 * adding it. The cast assumes that any fragment under that tag is of this class.
	 */
	public static RecentActivityFragment getInstance(
			FragmentManager fragmentManager, Intent intent) {
		Fragment fragment = fragmentManager.findFragmentByTag("call_log");
		if (fragment == null) {
			fragment = newInstance(intent);
		}
		return (RecentActivityFragment) fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recyclerview, container,
				false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
		list_empty = (TextView) view.findViewById(android.R.id.empty);
		String empty_call_list = getResources()
				.getString(R.string.empty_call_list);
		list_empty.setText(empty_call_list);
		progress_bar = (ProgressBar) view.findViewById(R.id.progress_bar);
		progress_bar.setVisibility(View.VISIBLE);
		if (progress_bar != null) {
			progress_bar.setVisibility(View.VISIBLE);
			progress_bar.setIndeterminate(true);
			// Tints the spinner with the app's primary color using a MULTIPLY color filter.
			int ourIconsColor = getResources().getColor(R.color.primary);
			progress_bar
					.getIndeterminateDrawable()
					.setColorFilter(ourIconsColor, android.graphics.PorterDuff.Mode.MULTIPLY);
		}
		// for performance improvements
		recyclerView.setHasFixedSize(true);
		// recent activity animations
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		lmanager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(lmanager);
		recyclerView.addOnScrollListener(onScrollListener);

		// The adapter starts with no cursor; rows appear once a loader delivers data.
		adapter = new RecentActivityAdapter(getActivity(), null);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence oldQuery) {
				// Wraps the text in wildcards for a substring match; the same value fills both
				// placeholders. Example: "55" becomes "%55%", which matches any number or cached
				// name that contains 55.
				String filterString = "%" + oldQuery.toString() + "%";
				String selection = CallLog.Calls.CACHED_NAME + " LIKE ? OR "
						+ CallLog.Calls.NUMBER + " LIKE ?";
				String[] selectionArgs = new String[] { filterString , filterString };
				String sortOrder = CallLog.Calls.DATE + " DESC";
				String[] projectionFields = new String[] { CallLog.Calls._ID,
						CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
						CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DATE,
						CallLog.Calls.TYPE };
				return PCCApplication
						.getAppContext()
						.getContentResolver()
						.query(CallLog.Calls.CONTENT_URI, 
								projectionFields,
								selection, 
								selectionArgs,
								sortOrder);
			}
		});
		recyclerView.setAdapter(adapter);

		// Loaders start only after the adapter, empty view and progress bar exist, because
		// onLoadFinished uses all three. With an id that already exists, initLoader reuses that
		// loader and delivers its last result again.
		getActivity().getSupportLoaderManager().initLoader(
				RECENT_ACTIVTIY_LOADER_ID, new Bundle(), recentActivityLoader);
		getActivity().getSupportLoaderManager().initLoader(
				RECENT_SMS_ACTIVTIY_LOADER_ID, new Bundle(),
				recentActivityLoader);
		return view;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Filtering runs through the adapter's FilterQueryProvider, so results come from the call
		// log only.
		adapter.getFilter().filter(newText);
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement ScrollListener.
		parentScrollListener = (ScrollListener) activity;
	}

	private float maxScrollOffset = 0.00f;
	private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

	RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		private float scrollOffset;
		private int scrollState;

		private boolean isFirstItemOnTop() {
			return isFirstItemShownOnTop(lmanager);
		}

		private boolean isScrolledPastHalf() {
			return scrollOffset > minScrollOffset / 2f;
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			parentScrollListener.onScrollStateChanged(newState);
			scrollState = newState;
			if (isFirstItemOnTop()) {
				parentScrollListener.animateOnScroll();
			} else if (isScrolledPastHalf()) {

			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			parentScrollListener.onScrolled(dy);

			// clamp the offset between the min and max scroll offsets
			scrollOffset = dy;
			if (scrollOffset > maxScrollOffset) {
				scrollOffset = maxScrollOffset;
			} else if (scrollOffset < minScrollOffset) {
				scrollOffset = minScrollOffset;
			}
		}
	};
}
