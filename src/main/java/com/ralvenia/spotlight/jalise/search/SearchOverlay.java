/*
 * Runs a dialog with one text field and two lists that swap places: lookUp shows the suggestion
 * list, submit shows the results list, and open leaves for another activity. One recentTerms list
 * object is handed to both the rich suggestion adapter and the filter, and saveRecentTerm edits it
 * in place; the recent-terms adapter is given copies instead. Suggestions come back through the
 * filter's DataChangedListener into showSuggestions. Results come from the SearchAdapter's own
 * filter running SearchResultsQuery. onStop cancels the suggestion filter and drops the results
 * cursor.
 */
package com.ralvenia.spotlight.jalise.search;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.CategoryNavigateActivity;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.SubjectMatterActivity;
import com.ralvenia.spotlight.jalise.SubjectMatterListActivity;
import com.ralvenia.spotlight.jalise.adapter.SearchAdapter;
import com.ralvenia.spotlight.jalise.models.ExploreQuickSearch;
import com.ralvenia.spotlight.jalise.models.RichSearchSuggestion;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Constants;
import com.ralvenia.spotlight.jalise.utils.MiscUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen search over the current screen. While typing, suggestions come from
 * RichTextSuggestionFilter: quick searches and categories starting with the text, and businesses
 * of that name near the search location; with an empty field the recent searches are offered (or,
 * when there are none, every quick search). Picking a suggestion opens it: a business its page, a
 * category or quick search the explore list near the location. Submitting the text shows the
 * results page (SearchAdapter): recent calls, reviews and contacts that match, each under a
 * section header. Submitted texts are kept in recent_search_info. Every new search text is
 * broadcast locally (ACTION_TERMS_CHANGED), so a ToolbarSearch shows it.
 */
public class SearchOverlay extends AppCompatDialog {
    /**
     * Also used by the nested SearchResultsQuery when it logs an unreadable source.
     */
    private static final String TAG = SearchOverlay.class.getSimpleName();

    /**
     * Used both when broadcasting and in the IntentFilter of OverlayTermsBroadcastReceiver, so the
     * two must match.
     */
    public static final String ACTION_TERMS_CHANGED = "com.ralvenia.spotlight.jalise.intent.action.SEARCH_TERMS_CHANGED";
    /**
     * EXTRA_TERMS carries a CharSequence; EXTRA_LOCATION carries the String from getLocationName,
     * which may be null.
     */
    public static final String EXTRA_TERMS = "com.ralvenia.spotlight.jalise.intent.searchTerms";
    public static final String EXTRA_LOCATION = "com.ralvenia.spotlight.jalise.intent.searchLocation";
    /**
     * The cap applies both when loading from the database and when adding a newly submitted term.
     */
    private static final int MAX_RECENT_TERMS = 5;

    private final AppCompatActivity host;
    private final CharSequence initialTerms;
    /**
     * The address goes into every intent that open starts and names the location in broadcasts;
     * location is only what the suggestion filter receives.
     */
    private final Address address;
    private final Location location;

    private EditText termsField;
    private ListView suggestionsList;
    private RecyclerView resultsList;
    /**
     * Shared with suggestionAdapter and filter; changes made in saveRecentTerm are seen by both.
     */
    private List<CharSequence> recentTerms;
    private TextSearchSuggestionAdapter recentAdapter;
    private RichSearchSuggestionAdapter suggestionAdapter;
    private RichTextSuggestionFilter filter;
    private SearchAdapter resultsAdapter;

    /**
     * address is where the search looks (null: no location); terms fill the field at start.
     */
    public static SearchOverlay show(AppCompatActivity host, CharSequence terms, Address address) {
        SearchOverlay overlay = new SearchOverlay(host, terms, address);
        overlay.show();
        return overlay;
    }

    public SearchOverlay(AppCompatActivity host, CharSequence terms, Address address) {
        super(host, R.style.AppTheme_NoActionBar);
        this.host = host;
        this.initialTerms = terms;
        this.address = address;
        // A Location is made only when both latitude and longitude are present; an address with
        // only one falls back like a null address.
        if (address != null && address.hasLatitude() && address.hasLongitude()) {
            location = new Location("search");
            location.setLatitude(address.getLatitude());
            location.setLongitude(address.getLongitude());
        } else {
            location = MakeApiRequest.noLocation;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_overlay_content);
        // Without this the dialog window would wrap its content instead of covering the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        termsField = (EditText) findViewById(R.id.search_overlay_terms);
        suggestionsList = (ListView) findViewById(R.id.search_overlay_suggestions);
        resultsList = (RecyclerView) findViewById(R.id.search_overlay_results);

        // Must load before the adapters and the filter are built, because they take this list.
        recentTerms = loadRecentTerms();
        recentAdapter = new TextSearchSuggestionAdapter();
        // Given a copy, so this adapter's list is never the recentTerms object that saveRecentTerm
        // edits.
        recentAdapter.updateList(new ArrayList<>(recentTerms));
        suggestionAdapter = new RichSearchSuggestionAdapter(recentTerms);
        // Filter results go to showSuggestions through the callback below.
        filter = new RichTextSuggestionFilter(recentTerms, new ArrayList<CharSequence>(), new ArrayList<CharSequence>(), false,
                new SuggestionFilter.DataChangedListener<RichSearchSuggestion>() {
                    @Override
                    public void onDataChanged(String query, List<RichSearchSuggestion> suggestions) {
                        showSuggestions(query, suggestions);
                    }
                });

        // Starts with no cursor; rows appear only after submit runs the filter.
        resultsAdapter = new SearchAdapter(host, null);
        resultsAdapter.setFilterQueryProvider(new SearchResultsQuery(host));
        resultsList.setLayoutManager(new LinearLayoutManager(host));
        resultsList.setAdapter(resultsAdapter);

        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list may hold either adapter: suggestionAdapter yields RichSearchSuggestion
                // items, and recentAdapter yields plain text terms.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof RichSearchSuggestion) {
                    open((RichSearchSuggestion) item);
                } else if (item != null) {
                    // Setting the text fires afterTextChanged, and so lookUp, before submit runs.
                    // The submit that follows then hides the suggestions again, so this order must
                    // stay.
                    termsField.setText((CharSequence) item);
                    submit((CharSequence) item);
                }
            }
        });
        // Set before the watcher is added, so this text does not trigger a lookUp; the explicit
        // call at the end of onCreate does that once.
        termsField.setText(initialTerms);
        // Puts the cursor at the end of the starting text.
        termsField.setSelection(termsField.getText().length());
        termsField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                lookUp(s);
            }
        });
        termsField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and a hardware Enter key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A hardware Enter sends a key down and a key up, so submitting only on
                    // ACTION_DOWN runs one search. An IME action arrives with a null event and
                    // submits directly.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        submit(v.getText());
                    }
                    // Consumes both the down and the up event, so Enter does nothing else in the
                    // field.
                    return true;
                }
                return false;
            }
        });

        // Fills the list for the starting text: recent terms if it is blank, otherwise filtered
        // suggestions.
        lookUp(termsField.getText());
    }

    @Override
    protected void onStop() {
        // Cancelling keeps a late filter result from reaching showSuggestions after the dialog has
        // stopped.
        filter.cancel();
        resultsAdapter.changeCursor(null);
        super.onStop();
    }

    /**
     * Back from the results page returns to the suggestions; otherwise it closes the overlay.
     */
    @Override
    public void onBackPressed() {
        // A visible results list means the results page is showing; going back redraws the
        // suggestions for the current text.
        if (resultsList.getVisibility() == View.VISIBLE) {
            lookUp(termsField.getText());
        } else {
            super.onBackPressed();
        }
    }

    private void lookUp(CharSequence text) {
        resultsList.setVisibility(View.GONE);
        suggestionsList.setVisibility(View.VISIBLE);
        // Blank or whitespace-only text shows the recent terms, but only if there are some. For
        // example, "  " with no recent terms still goes to the filter.
        if (TextUtils.isEmpty(text.toString().trim()) && !recentAdapter.isEmpty()) {
            // Without this cancel, a pending result from earlier typing would call showSuggestions
            // and swap the recent list out.
            filter.cancel();
            suggestionsList.setAdapter(recentAdapter);
        } else {
            filter.filter(text, location);
        }
    }

    /**
     * Quick searches and categories get their title with the typed text in bold.
     */
    private void showSuggestions(String query, List<RichSearchSuggestion> suggestions) {
        for (RichSearchSuggestion suggestion : suggestions) {
            // Only styles suggestions that have no styled title yet, so one already styled keeps
            // its earlier bolding.
            if (suggestion.getStyledTitle() == null && suggestion.getTitle() != null) {
                suggestion.setStyledTitle(new SpannableString(
                        MiscUtils.applySpan(new StyleSpan(Typeface.BOLD), suggestion.getTitle(), query, false)));
            }
        }
        suggestionAdapter.updateList(suggestions);
        // Sets the adapter only when it changes, so an update for the same adapter does not reset
        // the list.
        if (suggestionsList.getAdapter() != suggestionAdapter) {
            suggestionsList.setAdapter(suggestionAdapter);
        }
    }

    private void submit(CharSequence text) {
        // Null, empty or whitespace-only text does nothing; otherwise the text is trimmed before
        // it is saved and searched, so "  cafe " becomes "cafe".
        String terms = text == null ? "" : text.toString().trim();
        if (TextUtils.isEmpty(terms)) {
            return;
        }
        // Stops pending suggestion work, since the suggestion list is about to be hidden.
        filter.cancel();
        saveRecentTerm(terms);
        broadcastTerms(terms);
        CommonStuff.hideSoftKeyBoard(host, termsField.getWindowToken());
        suggestionsList.setVisibility(View.GONE);
        resultsList.setVisibility(View.VISIBLE);
        // Runs SearchResultsQuery through the adapter's filter; the results list is already
        // visible and fills once the cursor arrives.
        resultsAdapter.getFilter().filter(terms);
    }

    private void open(RichSearchSuggestion suggestion) {
        Intent intent;
        // Any type other than BUSINESS and CATEGORY is handled as a quick search, so such a
        // suggestion must carry an ExploreQuickSearch.
        switch (suggestion.getRichSearchSuggestionType()) {
            case BUSINESS:
                intent = new Intent(host, SubjectMatterActivity.class);
                intent.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (Serializable) suggestion.getSubjectMatter());
                break;
            case CATEGORY:
                intent = new Intent(host, SubjectMatterListActivity.class);
                intent.putExtra("com.ralvenia.spotlight.jalise.intent.clickedTag", suggestion.getCategory());
                break;
            default:
                ExploreQuickSearch quickExplore = suggestion.getExploreQuickSearch();
                // A quick search of type Constants.ALL opens CategoryNavigateActivity; every other
                // type opens the list activity.
                intent = new Intent(host, quickExplore.getType() == Constants.ALL ? CategoryNavigateActivity.class : SubjectMatterListActivity.class);
                intent.putExtra("com.ralvenia.spotlight.jalise.intent.selectedQuickExplore", quickExplore);
                break;
        }
        // Every target gets the search address, which may be null.
        intent.putExtra("com.ralvenia.spotlight.jalise.intent.currentGeoLocation", address);
        // Broadcasts the suggestion's title, not the typed text; picking a suggestion adds nothing
        // to the recent terms.
        broadcastTerms(suggestion.getTitle());
        // Closes the overlay before the next activity starts.
        dismiss();
        host.startActivity(intent);
    }

    private void broadcastTerms(CharSequence terms) {
        Intent intent = new Intent(ACTION_TERMS_CHANGED);
        intent.putExtra(EXTRA_TERMS, terms);
        // A null location name reaches receivers as a missing location, and they keep their
        // previous one.
        intent.putExtra(EXTRA_LOCATION, getLocationName(address));
        LocalBroadcastManager.getInstance(host).sendBroadcast(intent);
    }

    /**
     * The town of the address, or its first line; null without an address.
     */
    public static String getLocationName(Address address) {
        if (address == null) {
            return null;
        }
        return !TextUtils.isEmpty(address.getLocality()) ? address.getLocality() : address.getAddressLine(0);
    }

    /**
     * The last distinct texts searched, newest first.
     */
    private List<CharSequence> loadRecentTerms() {
        List<CharSequence> terms = new ArrayList<>();
        // Sorting by _id descending gives newest first; the provider may return null, which gives
        // an empty list.
        Cursor cursor = host.getContentResolver().query(PCCDataContentProvider.RECENT_SEARCH_URI,
                new String[]{"searchtext"}, null, null, "_id DESC");
        if (cursor != null) {
            // Stops after five distinct terms, skipping empty ones and repeats. For example, the
            // rows "pizza", "pizza", "", "cafe" give ["pizza", "cafe"].
            while (cursor.moveToNext() && terms.size() < MAX_RECENT_TERMS) {
                String term = cursor.getString(0);
                if (!TextUtils.isEmpty(term) && !terms.contains(term)) {
                    terms.add(term);
                }
            }
            cursor.close();
        }
        return terms;
    }

    private void saveRecentTerm(String terms) {
        ContentValues values = new ContentValues();
        values.put("searchtext", terms);
        values.put("search_text_type", "text");
        values.put("updatedDate", CommonStuff.getDateTimeNow());
        // Every submit inserts a row, even for a repeated term; repeats are dropped when loading,
        // not here.
        host.getContentResolver().insert(PCCDataContentProvider.RECENT_SEARCH_URI, values);
        // Moves the term to the front. For example, [a, b, c, d, e] with c submitted gives [c, a,
        // b, d, e]. With f submitted it gives [f, a, b, c, d, e], and the step below trims it to
        // [f, a, b, c, d].
        recentTerms.remove(terms);
        recentTerms.add(0, terms);
        if (recentTerms.size() > MAX_RECENT_TERMS) {
            // At most one term was added, so removing index 5 is enough to keep five.
            recentTerms.remove(MAX_RECENT_TERMS);
        }
        // Hands the recent-terms adapter a new copy, so a blank field shows the updated order.
        recentAdapter.updateList(new ArrayList<>(recentTerms));
    }

    /**
     * Builds the results page for a text: the matching recent calls, reviews, contacts using the
     * app and other contacts, each section under a header row that has only _id and
     * section_title. Empty sections are left out. Runs on the filter's worker thread.
     */
    private static class SearchResultsQuery implements FilterQueryProvider {
        /**
         * Holds the application context rather than the host activity, because this provider is
         * kept by the results adapter and runs off the UI thread.
         */
        private final Context context;

        SearchResultsQuery(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public Cursor runQuery(CharSequence constraint) {
            String text = constraint == null ? "" : constraint.toString();
            // Matches the text anywhere in a column; "ann" becomes "%ann%". Any % or _ typed by
            // the user also acts as a wildcard.
            String like = "%" + text + "%";
            List<Cursor> sections = new ArrayList<>();

            // Sections are added in a fixed order: calls, reviews, contacts with the app, then
            // other contacts; the merged cursor keeps that order.
            addSection(sections, R.string.search_section_recent_calls, query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
                            CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.DATE, CallLog.Calls.TYPE},
                    CallLog.Calls.NUMBER + " LIKE ? OR " + CallLog.Calls.CACHED_NAME + " LIKE ?",
                    new String[]{like, like}, CallLog.Calls.DATE + " DESC"));

            addSection(sections, R.string.search_section_reviews, query(PCCDataContentProvider.REVIEW_SNIPPETS_URI, null,
                    "reviewtext LIKE ? OR subject_matter_name LIKE ? OR created_by_user_name LIKE ? OR reviewCategoriesNames LIKE ?",
                    new String[]{like, like, like, like}, "updateDate desc"));

            // The contacts-with-app section appears only when an account of this type exists, and
            // it reads only the first such account.
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.ralvenia.spotlight.jalise.sync");
            if (accounts.length > 0) {
                Uri withApp = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                        .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accounts[0].name)
                        .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, accounts[0].type).build();
                addSection(sections, R.string.search_section_contacts_with_app, query(withApp,
                        new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                                Constants.phoneColumn, Constants.userIDColumn},
                        ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? OR " + Constants.phoneColumn + " LIKE ?",
                        new String[]{like, like}, ContactsContract.Contacts.DISPLAY_NAME));
            }

            // The contacts filter URI carries the URL-encoded text as its last path segment
            // instead of a selection.
            addSection(sections, R.string.search_section_contacts_without_app, query(
                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(text)),
                    new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI},
                    null, null, ContactsContract.Contacts.DISPLAY_NAME));

            if (sections.isEmpty()) {
                // Still returns a zero-row cursor with the header columns, so the adapter never
                // gets null.
                return new MatrixCursor(new String[]{"_id", "section_title"});
            }
            // Concatenates the cursors in list order: header, rows, header, rows, and so on.
            return new MergeCursor(sections.toArray(new Cursor[sections.size()]));
        }

        /**
         * A source that cannot be read (no permission, no provider) gives no section.
         */
        private Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            ContentResolver resolver = context.getContentResolver();
            try {
                return resolver.query(uri, projection, selection, args, sortOrder);
            } catch (RuntimeException e) {
                // Covers runtime failures such as a missing permission; the warning is logged and
                // the source is left out.
                Log.w(TAG, "search source unavailable: " + uri, e);
                return null;
            }
        }

        private void addSection(List<Cursor> sections, int titleId, Cursor rows) {
            if (rows == null) {
                return;
            }
            // An empty cursor is closed here because it is not added to the list and would
            // otherwise never be closed.
            if (rows.getCount() == 0) {
                rows.close();
                return;
            }
            MatrixCursor header = new MatrixCursor(new String[]{"_id", "section_title"});
            header.addRow(new Object[]{-2, context.getString(titleId)});
            sections.add(header);
            sections.add(rows);
        }
    }

    /**
     * Keeps the latest search terms and location for a view that shows them: register it while
     * the view is attached, and onTermsChanged tells it when an overlay has broadcast new ones. A
     * broadcast without a location keeps the previous location.
     */
    public static class OverlayTermsBroadcastReceiver extends BroadcastReceiver {

        public interface TermsListener {
            void onTermsChanged();
        }

        private final TermsListener listener;
        /**
         * Start from the constructor's values and are replaced by each broadcast received.
         */
        private CharSequence terms, location;

        public OverlayTermsBroadcastReceiver(TermsListener listener, CharSequence terms, CharSequence location) {
            this.listener = listener;
            this.terms = terms;
            this.location = location;
        }

        public void register(Context context) {
            // LocalBroadcastManager delivers only broadcasts sent inside this app, such as the
            // overlay's.
            LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION_TERMS_CHANGED));
        }

        public void unregister(Context context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }

        public CharSequence getTerms() {
            return terms;
        }

        public CharSequence getLocation() {
            return location;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The terms are replaced even when the extra is missing, so they become null in that
            // case.
            terms = intent.getCharSequenceExtra(EXTRA_TERMS);
            CharSequence newLocation = intent.getCharSequenceExtra(EXTRA_LOCATION);
            if (newLocation != null) {
                location = newLocation;
            }
            if (listener != null) {
                listener.onTermsChanged();
            }
        }
    }
}
