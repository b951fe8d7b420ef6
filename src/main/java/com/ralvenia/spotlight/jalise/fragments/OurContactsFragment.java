/*
 * Lists the user's contacts in two sections: people who have a synced account for this app, then
 * all device contacts. The list is built in a background task and can be filtered from a
 * SearchView. onCreateView checks for an account of the app's sync type; only then does it create
 * the adapter and start LoadContactsAndStuffTask, otherwise it shows the empty message. The task
 * queries both contact sets, gives each non-empty set a header row and merges them. It then puts
 * one extra row in front and passes the whole cursor to an observer, which fills the adapter.
 * Scroll handling is the same as in the notifications list, forwarding events to the host activity
 * cast in onAttach.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ScrollListener;
import com.ralvenia.spotlight.jalise.adapter.OurContactsAdapter;
import com.ralvenia.spotlight.jalise.provider.AsyncTaskEx;
import com.ralvenia.spotlight.jalise.utils.Constants;

public class OurContactsFragment extends Fragment implements SearchView.OnQueryTextListener {

	RecyclerView recyclerView;
	TextView list_empty;
	ProgressBar progress_bar;

    private ScrollListener parentScrollListener;
    LinearLayoutManager lmanager;
    private float minScrollOffset = 0;
    private float maxScrollOffset = 0;
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Forwards scroll state and deltas to the host activity, and asks it to animate when the first
     * item is flush with the top.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        float scrollOffset;
        private int scrollState;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            parentScrollListener.onScrollStateChanged(newState);
            scrollState = newState;
            if (isAtTop()) {
                parentScrollListener.animateOnScroll();
            } else if (isScrolledPastHalf()) {
            }

        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            parentScrollListener.onScrolled(dy);
            // The delta is clamped to [minScrollOffset, maxScrollOffset]; with both at 0, as
            // initialised, any dy becomes 0.
            scrollOffset = dy;
            int translation = scrollState;
            if (scrollOffset > maxScrollOffset) {
                scrollOffset = maxScrollOffset;
            } else if (scrollOffset < minScrollOffset) {
                scrollOffset = minScrollOffset;
            }
        }
        private boolean isScrolledPastHalf() {
            return scrollOffset > minScrollOffset / 2;
        }
        private boolean isAtTop() {
            return isFirstItemShownOnTop(lmanager);
        }
    };

    /**
     * True when there is no manager or no visible item (position -1), otherwise true only if item
     * 0 is visible with its top at exactly 0 px.
     */
    public static boolean isFirstItemShownOnTop(LinearLayoutManager linearLayoutManager) {
        if (linearLayoutManager != null) {
            int firstVisibleItemPosition =
                    linearLayoutManager.findFirstVisibleItemPosition();
            if (firstVisibleItemPosition != -1) {
                int top = linearLayoutManager.findViewByPosition(
                        firstVisibleItemPosition).getTop();
                return (firstVisibleItemPosition == 0 && top == 0);
            }
        }
        return true;
    }

    OurContactsAdapter adapter;

    /**
     * Holds the current background load, so that a new load or onDestroy can cancel it first.
     */
    LoadContactsAndStuffTask mTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_recyclerview,
				container, false);
		// The account lookup uses the application context, while the task is given the activity.
		final Context ctx = PCCApplication.getAppContext();

		recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
		progress_bar = (ProgressBar) root.findViewById(R.id.progress_bar);
		if (progress_bar != null) {
			progress_bar.setVisibility(View.VISIBLE);
			progress_bar.setIndeterminate(true);
			int primary = getResources().getColor(R.color.primary);
			progress_bar.getIndeterminateDrawable().setColorFilter(primary,
					PorterDuff.Mode.MULTIPLY);
		}

		// The empty view uses the framework's android.R.id.empty ID, not an app ID.
		list_empty = (TextView) root.findViewById(android.R.id.empty);
		String empty_contacts = getResources()
				.getString(R.string.empty_contacts);
		list_empty.setText(empty_contacts);

		progress_bar.setVisibility(View.VISIBLE);
		
		recyclerView.setHasFixedSize(true);
        // Use default animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        lmanager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lmanager);
        recyclerView.addOnScrollListener(onScrollListener);

		// If there are accounts, then setup cursor adapter. Otherwise, show
		// the empty view
		Account[] accounts = (AccountManager.get(ctx)).getAccountsByType("com.ralvenia.spotlight.jalise.sync");
		// The adapter exists only on this branch, which is why onQueryTextChange checks it for
		// null.
		if (accounts.length > 0) {
			// Setup Cursor adapter
			adapter = new OurContactsAdapter((AppCompatActivity) getActivity(), null);
					
			// Always set adapters after the adapter is setup
			recyclerView.setAdapter(adapter);

			// The loader and the task look up accounts separately: here only the count matters,
			// and the task later reads the first account itself.
			loadInBackground();
		} else {
			// With no account, the spinner is hidden straight away because no task is started.
			list_empty.setVisibility(View.VISIBLE);
			progress_bar.setVisibility(View.GONE);
		}
		
		return root;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// Cancelling and clearing the task here stops it from being kept past the fragment's
		// destruction.
		if (mTask != null){
			mTask.cancel(true);
			mTask = null;
		}
	}

	private void loadInBackground() {

		// Any earlier task is cancelled first, so only the most recent load delivers a cursor.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}

		LoadContactsAndStuffTask.TaskStatusObserver observer = new LoadContactsAndStuffTask.TaskStatusObserver() {

			@Override
			public void onTaskFinished(Cursor data) {

				// The cursor received already has the extra first row added in onPostExecute.
				adapter.swapCursor(data);

				// Set empty message if a list is empty
				if (adapter.getItemCount() == 0) {
					// The empty test uses the adapter's item count for the merged cursor, not the
					// raw query counts.
					list_empty.setVisibility(View.VISIBLE);
				} else {
					list_empty.setVisibility(View.GONE);
				}
				progress_bar.setVisibility(View.GONE);
			}
		};

		// A new task instance is needed for each load, since execute is called on every fresh
		// instance.
		mTask = new LoadContactsAndStuffTask(getActivity(), observer);
		mTask.execute();
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		// The adapter is null when no sync account existed, so typing then does nothing.
		if (adapter != null) {
			adapter.getFilter().filter(s);
		}
		return false;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentScrollListener = (ScrollListener) activity;
    }

    /*
 * Gets Projection for Contact fields
 */

	protected static String[] getProjectionContacts() {
		// Always returns three columns, ID, name and a third field, so the row shape is the same
		// on every API level.
		String[] projection;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			projection = new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI };
		} else {
			// Before Honeycomb, PHOTO_THUMBNAIL_URI is not in the platform API, so _ID fills the
			// third slot.
			projection = new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID };
		}

		return projection;
	}

	/**
	 * The class is static, so it holds no hidden reference to the fragment; results go back only
	 * through the observer.
	 */
	public static class LoadContactsAndStuffTask extends AsyncTaskEx<Void, Void, Cursor> {

		public interface TaskStatusObserver {
			public void onTaskFinished(Cursor data);
		}

		/**
		 * Set in onPreExecute to the first account of the sync type, and read in doInBackground to
		 * build the raw-contacts URI.
		 */
		Account account;
		Context mContext;

		TaskStatusObserver mObserver;

		LoadContactsAndStuffTask(Context context, TaskStatusObserver observer){
			mContext = context;
			mObserver = observer;
		}

		@Override
		protected Cursor doInBackground(Void... params) {

			// Get contacts with application
			ContentResolver contentResolver = mContext.getContentResolver();

			// The query parameters limit raw contacts to those owned by this app's account name
			// and type.
			Uri mContactsWithAppUri = ContactsContract.RawContacts.CONTENT_URI
					.buildUpon()
					.appendQueryParameter(
							ContactsContract.RawContacts.ACCOUNT_NAME,
							account.name)
					.appendQueryParameter(
							ContactsContract.RawContacts.ACCOUNT_TYPE,
							"com.ralvenia.spotlight.jalise.sync").build();

			String mContactsWithAppSortOrder = ContactsContract.Contacts.DISPLAY_NAME;

			// Besides ID and name, this projection reads app-specific columns from Constants and
			// the account name.
			String[] mProjectionFields = { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME, Constants.phoneColumn,
					Constants.userIDColumn,
					Constants.PhotoUrlColumn,
					Constants.subjectmatterIDColumn,
					ContactsContract.RawContacts.ACCOUNT_NAME };

			String[] projectionWithPhoto;
			projectionWithPhoto = new String[] {
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
					ContactsContract.Contacts.PHOTO_URI,
			};

			// The COLLATE LOCALIZED clause sorts names by the device locale. The app-contact query
			// sorts by plain display name.
			String mContactsWithoutAppSortOrder = ContactsContract.Contacts.DISPLAY_NAME
					+ " COLLATE LOCALIZED ASC";

			Cursor contactsWithApp = contentResolver.query(
					mContactsWithAppUri, mProjectionFields, null, null,
					mContactsWithAppSortOrder);

			Cursor contactsWithoutApp = contentResolver.query(
					ContactsContract.Contacts.CONTENT_URI, getProjectionContacts(), null, null,
					mContactsWithoutAppSortOrder);

			// Each section gets a header only when its query returned rows, so an empty set adds
			// nothing, not even a header.
			if (contactsWithoutApp != null && contactsWithoutApp.getCount() > 0) {
				MatrixCursor headerWithoutApp = new MatrixCursor(
						new String[] { "_id", "section_title" });
				// Both section headers use _id "-2" and carry their text in the section_title
				// column.
				headerWithoutApp.addRow(new String[] { "-2",
						"Contacts not on Spotlight" });
				contactsWithoutApp = new MergeCursor(new Cursor[] {
						headerWithoutApp, contactsWithoutApp });
			}

			if (contactsWithApp != null && contactsWithApp.getCount() > 0) {
				MatrixCursor headerWithApp = new MatrixCursor(new String[] {
						"_id", "section_title" });
				headerWithApp.addRow(new String[] { "-2",
						"Spotlight users you know" });
				contactsWithApp = new MergeCursor(new Cursor[] {
						headerWithApp, contactsWithApp });
			}

			// App users come first and all other contacts follow. Each part has its own columns,
			// so the merged cursor's columns change from row to row.
			return new MergeCursor(new Cursor[] { contactsWithApp,
					contactsWithoutApp });

		}

		@Override
		protected void onPostExecute(Cursor data) {
			// A single row with _id "-1" goes ahead of everything, including the section headers,
			// and its "names" text is fixed.
			MatrixCursor shareAppCursor = new MatrixCursor(new String[] { "_id",
					"names" });
			
			shareAppCursor.addRow(new String[] {
					"-1",
					"The Social Share Row. These parameters have no effect." });
			
			// The observer always receives at least this row, even when both contact queries
			// return nothing.
			MergeCursor mergedCursor = new MergeCursor(new Cursor[] {
				shareAppCursor, data });
			
			mObserver.onTaskFinished(mergedCursor);
		}

		@Override
		protected void onPreExecute() {
			// Only the first account of the sync type is used, even when there are several.
			Account[] myAccounts = (AccountManager.get(mContext)).getAccountsByType("com.ralvenia.spotlight.jalise.sync");
			if(myAccounts.length > 0){
				account = myAccounts[0];
			}
		}
	}
}
