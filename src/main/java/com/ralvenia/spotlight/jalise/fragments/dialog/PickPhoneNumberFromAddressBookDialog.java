/*
 * Shows the device's phone-number rows from the contacts provider in a RecyclerView inside an
 * alert dialog, with a SearchView in the options menu that narrows the list. onCreateDialog builds
 * the views and the ContactAdapter, then starts a CursorLoader through the host activity's support
 * LoaderManager. The loader callbacks swap the loaded cursor into the adapter and hide the
 * progress bar. Typed search text goes through onQueryTextChange to the adapter's filter, whose
 * FilterQueryProvider runs a fresh query that matches on name or number. Both buttons only close
 * the dialog, and onDestroyView destroys the loader.
 */
package com.ralvenia.spotlight.jalise.fragments.dialog;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.adapter.ContactAdapter;
import com.ralvenia.spotlight.jalise.contacts.Contact;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

// ------------------------------------------------------------------------
//
//    Class - PickPhoneNumberFromAddressBookDialog
//   
//    A UI used to pick phone numbers from an address book
//
// -------------------------------------------------------------------------
public class PickPhoneNumberFromAddressBookDialog extends PCCDialog implements
        SearchView.OnQueryTextListener {
    /**
     * Loader id used by both initLoader and destroyLoader. The loader lives in the activity's
     * LoaderManager, so this id must not clash with other loader ids used by that activity.
     */
    public static final int CONTACT_LOADER_ID = 78;
    private String TAG;
    private OnContactSelectedListener listener;
    private RecyclerView recyclerView;
    private ContactAdapter adapter;
    private TextView list_empty;
    /**
     * These callbacks use adapter and progress_bar, so they depend on onCreateDialog having set
     * both before initLoader is called.
     */
    private LoaderManager.LoaderCallbacks<Cursor> contactsLoader = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String[] projectionFields = new String[]{
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                    ContactsContract.CommonDataKinds.Phone.TYPE};

            // Keeps only rows in a visible group whose contact has a phone number; the filter
            // query repeats this condition and adds the search terms.
            String selection = ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP
                    + "=1 AND "
                    + ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER
                    + " = '1'";
            // COLLATE LOCALIZED sorts names by the device locale's rules rather than by raw
            // character codes.
            String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                    + " COLLATE LOCALIZED ASC";
            CursorLoader loader = new CursorLoader(getActivity(),
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projectionFields, selection, null, sortOrder);

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            /*
             * Moves the query results into the backing container
             */
            adapter.swapCursor(data);
            // The progress bar shown during loading is hidden whenever a result arrives.
            progress_bar.setVisibility(View.GONE);

        }

        // Dropping the cursor here keeps the adapter from reading a cursor the loader is about to
        // close.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            /*
             * Clears out the container
             */
            adapter.swapCursor(null);

        }
    };
    private ProgressBar progress_bar;

    public PickPhoneNumberFromAddressBookDialog() {
    }

    public void setOnContactSelectedListener(OnContactSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * No item is handled here, so every selection goes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_pick_contact, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getActivity()
                .getSystemService(Context.SEARCH_SERVICE);
        // The search action's view is the support SearchView. Its inner text field gets a white
        // hint, and its searchable configuration comes from the host activity's component.
        final MenuItem searchitem = menu.findItem(R.id.action_search);
        android.support.v7.widget.SearchView searchView = (SearchView) searchitem
                .getActionView();
        EditText editSearch = (EditText) searchView
                .findViewById(R.id.search_src_text);
        editSearch.setHintTextColor(getResources().getColor(R.color.solid_white));
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);
        // Returning true from both handlers lets the search action expand and collapse.
        MenuItemCompat.setOnActionExpandListener(searchitem,
                new MenuItemCompat.OnActionExpandListener() {

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        return true;
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStyle(0, R.style.CustomDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast is needed for getSupportLoaderManager below, and it throws ClassCastException
        // if the host is not an AppCompatActivity.
        final AppCompatActivity ctx = (AppCompatActivity) getActivity();
        Context themedContext = null;
        if (CommonStuff.isHoneyCombAndAbove())
            themedContext = new ContextThemeWrapper(ctx,
                    R.style.CustomDialogTheme);
        else
            themedContext = new ContextThemeWrapper(ctx, android.R.style.Theme_Dialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
        builder.setTitle(R.string.pick_a_number_from_phone_book);
        View v = getActivity().getLayoutInflater().inflate(
                R.layout.fragment_recyclerview, null);
        progress_bar = (ProgressBar) v.findViewById(R.id.progress_bar);
        list_empty = (TextView) v.findViewById(android.R.id.empty);
        progress_bar.setVisibility(View.VISIBLE);
        if (progress_bar != null) {
            // Shows an endless spinner tinted with the primary color through a MULTIPLY filter.
            progress_bar.setIndeterminate(true);
            int color = getResources().getColor(R.color.primary);
            progress_bar.getIndeterminateDrawable().setColorFilter(
                    color, android.graphics.PorterDuff.Mode.MULTIPLY);
        }
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        // The adapter starts with no cursor; rows appear once onLoadFinished swaps one in.
        adapter = new ContactAdapter(ctx, null);
        adapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence arg0) {
                String query = arg0.toString();
                // Wrapping the text in % matches it anywhere in the column, so typing "555" keeps
                // every name or number containing 555. Clearing the box gives "%%", which matches
                // every row.
                String searchquery = "%" + query + "%";
                // The user's input is passed as selection arguments
                String[] projectionFields = new String[]{
                        ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                        ContactsContract.CommonDataKinds.Phone.TYPE};
                String selection = ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP
                        + "=1 AND "
                        + ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER
                        + " = '1' AND (";
                // Searches for a match anywhere in the value of the
                // column
                selection += ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                        + " LIKE ? OR "
                        + ContactsContract.CommonDataKinds.Phone.NUMBER
                        + " LIKE ?)";
                // The same pattern fills both placeholders, one for the name and one for the
                // number.
                String[] selectionArgs = {searchquery, searchquery};
                String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                        + " COLLATE LOCALIZED ASC";
                Cursor cursor = ctx.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        projectionFields, selection, selectionArgs, sortOrder);
                return cursor;
            }
        });

        recyclerView.setAdapter(adapter);

        // Called only after adapter and progress_bar exist, because an already loaded loader with
        // this id can deliver its cursor right away. onCreateLoader never reads the empty Bundle.
        ctx.getSupportLoaderManager().initLoader(CONTACT_LOADER_ID,
                new Bundle(), contactsLoader);

        builder.setView(v);
        // Both button listeners are empty, so either button just closes the dialog.
        builder.setPositiveButton(R.string.next,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        return builder.create();
    }

    /**
     * Returning false leaves the submit to the SearchView's default action.
     */
    @Override
    public boolean onQueryTextSubmit(String arg0) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newFilter) {
        Filter filter = adapter.getFilter();
        filter.filter(newFilter);
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog d = (AlertDialog) getDialog();
        CommonStuff.showAlert(d);
    }

    @Override
    public void onDestroyView() {
        // The loader is destroyed before the view goes away. It lives at activity level and would
        // otherwise outlive this dialog and keep calling into its adapter and progress bar.
        getActivity().getSupportLoaderManager().destroyLoader(CONTACT_LOADER_ID);
        super.onDestroyView();
    }

    /**
     * Callback type for a chosen contact, stored through setOnContactSelectedListener.
     */
    public interface OnContactSelectedListener {
        public void OnContactSelected(Contact contact);
    }
}
