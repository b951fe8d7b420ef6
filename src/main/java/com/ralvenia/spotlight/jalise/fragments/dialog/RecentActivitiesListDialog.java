/*
 * Lists the device call log, newest first, in a RecyclerView inside an alert dialog, with a search
 * action in the options menu that narrows the list by cached name or number. onCreateDialog builds
 * the views and adapter and then starts a cursor loader; the loader callbacks swap the cursor into
 * the adapter and switch the progress bar and empty text. Each change in the search text goes to
 * the adapter's filter, which has a FilterQueryProvider that runs its own call log query. The
 * loader callbacks and the query listener use the view and adapter fields, so those fields must be
 * set before the loader is started.
 */
package com.ralvenia.spotlight.jalise.fragments.dialog;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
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
import android.widget.FilterQueryProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.adapter.RecentActivityForPickupAdapter;
import com.ralvenia.spotlight.jalise.contacts.Contact;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

public class RecentActivitiesListDialog extends PCCDialog implements SearchView.OnQueryTextListener {

    /**
     * The same ID is used to start and to destroy the loader in the activity's LoaderManager, so
     * it must not clash with another loader that activity registers.
     */
    private static final int RECENT_ACTIVTIY_LOADER_ID = 799;
    ProgressBar progress_bar;
    TextView list_empty;
    RecyclerView recyclerView;
    RecentActivityForPickupAdapter adapter;

    private OnContactSelectedListener listener;

    /**
     * Stores the callback meant to receive a chosen Contact; a later call replaces the earlier
     * one.
     */
    public void setOnContactSelectedListener(OnContactSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnContactSelectedListener {
        void OnContactSelected(Contact selected);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Adds the search item and hooks its SearchView to the activity's searchable configuration and
     * to this dialog's query callbacks.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_pick_contact, menu);

        android.app.SearchManager searchManager = (android.app.SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchitem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) searchitem.getActionView();

        // Reaches the SearchView's inner text field through its id so the hint can be drawn in
        // white.
        EditText editSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        editSearch.setHintTextColor(getResources().getColor(R.color.solid_white));

        // Configure the search info and add any event listeners
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(this);

        // Both callbacks return true, which lets the search item expand and collapse; returning
        // false would block that change.
        MenuItemCompat.setOnActionExpandListener(searchitem, new MenuItemCompat.OnActionExpandListener() {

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

    public RecentActivitiesListDialog() {
    }

    private LoaderManager.LoaderCallbacks<Cursor> recentActivityLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // Reads every call log row, with no selection, in the same column order and sort as
            // the filter query below, so both cursors have the same shape for the adapter.
            Uri callLogs = CallLog.Calls.CONTENT_URI;
            String[] projection = {CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
                    CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DATE, CallLog.Calls.TYPE};
            String selection = null;
            String sort = CallLog.Calls.DATE + " DESC";

            return new CursorLoader(PCCApplication.getAppContext(), callLogs, projection, selection, null, sort);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {


            // The new cursor goes to the adapter before the empty and progress views are switched.
            adapter.swapCursor(cursor);

            // The empty text is shown only when the cursor has no rows: with zero calls,
            // moveToFirst returns false and the text becomes visible.
            if (cursor.moveToFirst() && (cursor.getCount() != 0)) {
                list_empty.setVisibility(View.GONE);
            } else {
                list_empty.setVisibility(View.VISIBLE);
            }

            progress_bar.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // When the loader is reset, its cursor is taken out of the adapter and the progress
            // bar is shown again until new data arrives.
            adapter.swapCursor(null);
            progress_bar.setVisibility(View.VISIBLE);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the style in onCreate applies the custom theme before onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NORMAL, R.style.CustomDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction

        // Fall back to the platform dialog theme before Honeycomb
        final AppCompatActivity ctx = (AppCompatActivity) getActivity();
        Context dctx;
        // The custom dialog theme is used from Honeycomb on; older devices get the platform dialog
        // theme.
        if (CommonStuff.isHoneyCombAndAbove()) {
            dctx = new ContextThemeWrapper(ctx, R.style.CustomDialogTheme);
        } else {
            dctx = new ContextThemeWrapper(ctx, android.R.style.Theme_Dialog);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(dctx);

        builder.setTitle(R.string.pick_a_number_from_phone_book);

        // Inflated with no parent because the AlertDialog builder hosts the view.
        View content = getActivity().getLayoutInflater().inflate(R.layout.fragment_recyclerview, null);

        progress_bar = (ProgressBar) content.findViewById(R.id.progress_bar);
        list_empty = (TextView) content.findViewById(android.R.id.empty);
        // The progress bar stays visible until onLoadFinished hides it.
        progress_bar.setVisibility(View.VISIBLE);


        recyclerView = (RecyclerView) content.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(ctx);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with no cursor; the loader supplies the first one.
        adapter = new RecentActivityForPickupAdapter(getActivity(), null);

        // Wraps the search text in % signs for a substring LIKE match on the cached name or the
        // number, passed as bound arguments; for example "55" becomes "%55%" and matches any
        // number containing 55.
        final FilterQueryProvider queryProvider = new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {

                String where_name = "%" + constraint.toString() + "%";
                Uri callLogs = CallLog.Calls.CONTENT_URI;
                String[] projection = {CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
                        CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DATE, CallLog.Calls.TYPE};
                String sort = CallLog.Calls.DATE + " DESC";

                String where = CallLog.Calls.CACHED_NAME + " LIKE ?" + " OR " + CallLog.Calls.NUMBER + " LIKE ?";
                return PCCApplication.getAppContext().getContentResolver().query(callLogs, projection, where, new String[]{where_name, where_name}, sort);

            }
        };

        adapter.setFilterQueryProvider(queryProvider);

        recyclerView.setAdapter(adapter);

        // initLoader reuses an existing loader with this ID if there is one and delivers its data
        // at once; otherwise it creates one through onCreateLoader.
        ctx.getSupportLoaderManager().initLoader(RECENT_ACTIVTIY_LOADER_ID, new Bundle(), recentActivityLoader);

        builder.setView(content);


        // Both buttons have empty listeners; AlertDialog dismisses the dialog on either click by
        // itself.
        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });


        // Create the AlertDialog object and return it
        return builder.create();
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the default submit handling to the SearchView; filtering is
        // already done while typing.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Every text change, including an empty string, is sent to the adapter's filter, which was
        // given the query provider in onCreateDialog.
        adapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast holds because onCreateDialog returns an AlertDialog.
        AlertDialog alertDialog = (AlertDialog) getDialog();

        CommonStuff.showAlert(alertDialog);
    }

    @Override
    public void onDestroyView() {
        // The loader lives in the activity's LoaderManager, so it is removed with this dialog's views.
        getActivity().getSupportLoaderManager().destroyLoader(RECENT_ACTIVTIY_LOADER_ID);
        // The loader is destroyed before the superclass tears the views down, so its callbacks
        // stop before the views they touch go away.
        super.onDestroyView();
    }
}
