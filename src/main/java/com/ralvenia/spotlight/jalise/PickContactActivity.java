/*
 * Lists the device's contacts that have a phone number and filters them as the user types in the
 * action-bar search. onCreate builds the list and starts contactsLoader, which queries phone rows
 * in the visible group, sorted by name, and hands the cursor to ContactAdapter. Each change to the
 * search text goes to the adapter's filter, which calls the FilterQueryProvider to run a fresh
 * query matching name or number. onActivityResult passes the result of a child activity started
 * with request code 9999 back to this activity's caller, then finishes.
 */
package com.ralvenia.spotlight.jalise;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.adapter.ContactAdapter;

public class PickContactActivity extends SubBaseActivity implements SearchView.OnQueryTextListener {
	private String TAG;
	private RecyclerView recyclerView;
	private ContactAdapter adapter;
	public static final int CONTACT_LOADER_ID = 78;
	private ProgressBar progress_bar;
	private TextView list_empty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_recyclerview);

		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		list_empty = (TextView) findViewById(android.R.id.empty);
		progress_bar.setVisibility(View.VISIBLE);
		
		// Tints the indeterminate spinner with the primary colour by multiplying it into the
		// drawable.
		if (progress_bar != null) {
    		progress_bar.setIndeterminate(true);
    		int color = getResources().getColor(R.color.primary);
    		progress_bar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    	}
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts with no cursor, and rows appear only once onLoadFinished swaps one
        // in.
        adapter = new ContactAdapter(this, null);
        adapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence constraint) {

				// Wraps the typed text in % wildcards so LIKE matches it anywhere. For example,
				// "55" becomes "%55%", which matches any name or number containing 55. The same
				// value is bound to both placeholders.
				String filter = "%" + constraint.toString() + "%";
				String[] projection = getProjectionContacts();

				// The base conditions are the same as the loader's. The parentheses added below
				// keep the OR inside them, so a number match cannot skip the visibility and
				// has-phone checks.
				String select =	ContactsContract.Data.IN_VISIBLE_GROUP+"=1"+
								" AND "+ContactsContract.Data.HAS_PHONE_NUMBER + " = '1'";
				select+=" AND (";
				select+= ContactsContract.Data.DISPLAY_NAME+" LIKE ?"+
						" OR "+ContactsContract.CommonDataKinds.Phone.NUMBER+" LIKE ?)";

				// COLLATE LOCALIZED orders names by the device locale's collation rather than raw
				// byte order.
				String order = ContactsContract.Data.DISPLAY_NAME
		                + " COLLATE LOCALIZED ASC";
				return getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, select, new String[] {filter, filter},order);
			}
		});
        
        recyclerView.setAdapter(adapter);
        
    	// initLoader reuses an existing loader with this ID, so a configuration change does not
    	// start a second query.
    	getSupportLoaderManager().initLoader(CONTACT_LOADER_ID, new Bundle(), contactsLoader);
    	
	} 


	

	
	private LoaderManager.LoaderCallbacks<Cursor> contactsLoader = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Filter queries use getProjectionContacts instead, which adds
			// Data.PHOTO_THUMBNAIL_URI on API 11 and later, so loader cursors and filtered cursors
			// do not have the same columns.
			String[] projection = new String[] {
			        ContactsContract.CommonDataKinds.Phone._ID,
			        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			        ContactsContract.CommonDataKinds.Phone.NUMBER,
			        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
			        ContactsContract.CommonDataKinds.Phone.TYPE
		    };

		    // Only show members of the visible contact group and only
		    // contacts that have phone numbers.
		    String selection =	ContactsContract.Data.IN_VISIBLE_GROUP+"=1"+
		    					" AND "+ContactsContract.Data.HAS_PHONE_NUMBER + " = '1'";

		    String order = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
		                + " COLLATE LOCALIZED ASC";

		    
			return new CursorLoader(PickContactActivity.this, ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, selection, null, order);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cr) {

			// Hands the loaded rows to the adapter and hides the spinner. No empty-list text is
			// set here, even when the cursor has no rows.
			adapter.swapCursor(cr);

    		progress_bar.setVisibility(View.GONE);
			
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			// Drops the adapter's reference before the loader closes the cursor, so the list never
			// reads a closed cursor.
			adapter.swapCursor(null);
		}
	};
	
	protected static String[] getProjectionContacts() {
		String[] projection;

		// PHOTO_THUMBNAIL_URI and PHOTO_URI exist only from Honeycomb on. The older branch repeats
		// _ID in those slots so the array still has six columns, with NUMBER at index 3 and TYPE
		// at index 5 in both branches.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    projection = new String[] {
		            ContactsContract.CommonDataKinds.Phone._ID,
		            ContactsContract.Data.DISPLAY_NAME,
		            ContactsContract.Data.PHOTO_THUMBNAIL_URI,
		            ContactsContract.CommonDataKinds.Phone.NUMBER,
		            ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
		            ContactsContract.CommonDataKinds.Phone.TYPE
		    };
		} else {
		    projection = new String[] {
		        ContactsContract.CommonDataKinds.Phone._ID,
		        ContactsContract.Data.DISPLAY_NAME,
		        ContactsContract.CommonDataKinds.Phone._ID,
		        ContactsContract.CommonDataKinds.Phone.NUMBER,
		        ContactsContract.CommonDataKinds.Phone._ID,
		        ContactsContract.CommonDataKinds.Phone.TYPE
		    };
		}
		return projection;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_pick_contact, menu);


		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchitem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchitem.getActionView();
		// Reaches the SearchView's inner text field by its appcompat id to make the hint white.
		EditText editSearch = (EditText) searchView.findViewById(R.id.search_src_text);
		editSearch.setHintTextColor(getResources().getColor(R.color.solid_white));

		// Connects the search widget to this activity's searchable configuration from the
		// SearchManager.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);

		// Both callbacks return true, which lets the search action view expand and collapse
		// normally.
		MenuItemCompat.setOnActionExpandListener(searchitem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem menuItem) {
				return true;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onQueryTextSubmit(String s) {
		// Returning false leaves the SearchView's default submit handling in place; filtering
		// already happens on every text change.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Every keystroke starts a filter pass, which ends in the FilterQueryProvider's runQuery
		// with this text. Returning false keeps the SearchView's default suggestion behaviour.
		adapter.getFilter().filter(newText);
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for request code 9999 are handled. Both branches send an empty intent, so
		// the caller sees only the result code, and any other result code leaves this activity
		// open.
		if (requestCode == 9999) {
			if (resultCode == Activity.RESULT_OK) {
				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_OK, returnIntent);
				this.finish();
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				Intent returnIntent = new Intent();
				setResult(Activity.RESULT_CANCELED, returnIntent);
				this.finish();
			}
		}
	}

	@Override
	public String getContentName() {
		return "Pick Contact from Contacts Screen";
	}

	@Override
	public String getContentID() {
		return	"activity_08";
	}
}
