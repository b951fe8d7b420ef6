/*
 * Shows the details of one subject in two sections: contact rows (phone, website, e-mail and
 * social pages) and an info section with the description and, once loaded, its specialities.
 * onCreateView gets the subject in one of two ways. If the launching intent has a contacts URI,
 * the phone number it points at is looked up; otherwise the subject comes from a serialized extra.
 * showSubjectDetails then fills the views. When a subject was found, a cursor loader runs a count
 * query that yields a categories string, and onLoadFinished rebuilds the info section from
 * scratch. Each row comes from createDetailsView, with a DetailsViewHolder stored in its tag.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.PropertyMapActivity;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.syncadapter.providers.PCCDataContentProvider;
import com.ralvenia.spotlight.jalise.utils.MapUtils;

public class UnsubDetailsFragment extends Fragment {

    /**
     * Set in onCreateView and read later by showSubjectDetails and the loader callbacks, so they
     * must exist before the loader delivers.
     */
    ViewGroup additional_info_view, contact_details_container;
    View maps_info;
    /**
     * Kept from onCreateView because rows are also inflated later in the loader callback, which
     * receives no inflater.
     */
    LayoutInflater inflater;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The subject being shown; when it is still null after onCreateView, no loader is started.
     */
    SubjectMatter subjectMatter;
    /**
     * Serves as the loader id; onCreateLoader and onLoadFinished switch on it, so any other id
     * yields a null loader and no update.
     */
    final int ALL_CATS_COUNT = 41;

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with the activity's inflater, while the inflater passed in is the
        // one stored for later rows.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.unsub_details_fragment, container, false);
        Intent intent = getActivity().getIntent();
        this.inflater = inflater;

        additional_info_view = (ViewGroup) rootView.findViewById(R.id.additional_info_view);
        contact_details_container = (ViewGroup) rootView.findViewById(R.id.contact_details_container);
        maps_info = rootView.findViewById(R.id.maps_info);

        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                // managedQuery hands the cursor's lifecycle to the activity, which is why it is
                // not closed here.
                Cursor cursor = getActivity().managedQuery(data, null, null, null, null);
                // The data URI is read as a contacts phone row: only its first row is used, and
                // its NUMBER column drives the subject lookup.
                if (cursor.moveToNext()) {
                    String phonenumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    subjectMatter = SubjectMatterManager.getInstance().getByPhoneNumber(getActivity(), phonenumber);
                    showSubjectDetails(rootView);
                }
            } else {
                // Without a data URI, the subject arrives as a serializable extra under this key.
                subjectMatter = (SubjectMatter) intent
                        .getSerializableExtra("com.ralvenia.spotlight.jalise.intent.unSubs");
                showSubjectDetails(rootView);
            }
        }

        // onCreateLoader reads subjectMatter, so the loader is started only when it was set above.
        // If a loader with this id already exists, initLoader reuses it and redelivers its last
        // result instead of querying again.
        if (subjectMatter != null) {
            getActivity().getSupportLoaderManager().initLoader(ALL_CATS_COUNT, null, counterLoader);
        }

        return rootView;
    }

    /**
     * Adds one row per non-empty field and shows or hides the map block. TextUtils.isEmpty treats
     * null and "" alike, so both skip a row.
     */
    private void showSubjectDetails(View rootView) {
        /*
        Description
        Phone
        Website
        E-mail
        Facebook
        Twitter
        LinkedIn
        Instagram
         */
        if (!TextUtils.isEmpty(subjectMatter.getDescription())) {

            // The row borrows layout params from contact_details_container but is added to the
            // info section; with attachToRoot false the parent only supplies those params.
            final View item = createDetailsView(inflater, contact_details_container);
            item.setVisibility(View.VISIBLE);
            final DetailsViewHolder holder = (DetailsViewHolder) item.getTag();

            holder.item_multi_headline_header.setText(R.string.about);
            holder.item_multi_headline_body.setText(subjectMatter.getDescription());

            // getDimension already returns pixels for the current density, so only rounding to a
            // whole pixel remains.
            float dSpacing = this.getResources().getDimension(
                    R.dimen.item_spacing_3);

            float scale = this.getResources().getDisplayMetrics().density;
            // Adds 0.5 so the cast rounds to the nearest pixel. For example, 9.45 plus 0.5 is
            // 9.95, which truncates to 9.
            int spacing = (int) (dSpacing + 0.5f);

            // Padding is vertical only, so each row keeps the full width of its container.
            item.setPadding(0, spacing, 0, spacing);

            additional_info_view.addView(item);

        }

        // Cleared before the contact rows are added so a repeated call does not stack duplicates.
        // The description row above is unaffected because it went into the other container.
        contact_details_container.removeAllViews();

        if (!TextUtils.isEmpty(subjectMatter.getPhoneNumbers())) {

            final View item = createDetailsView(inflater, contact_details_container);
            item.setVisibility(View.VISIBLE);
            final DetailsViewHolder holder = (DetailsViewHolder) item.getTag();

            holder.item_multi_headline_header.setText(R.string.phone_numbers);
            holder.item_multi_headline_body.setText(subjectMatter.getPhoneNumbers());

            float dSpacing = this.getResources().getDimension(
                    R.dimen.item_spacing_3);

            float scale = this.getResources().getDisplayMetrics().density;
            int spacing = (int) (dSpacing + 0.5f);

            item.setPadding(0, spacing, 0, spacing);

            contact_details_container.addView(item);

        }

        if (!TextUtils.isEmpty(subjectMatter.getWebsite())) {

            final View item = createDetailsView(inflater, contact_details_container);
            item.setVisibility(View.VISIBLE);
            final DetailsViewHolder holder = (DetailsViewHolder) item.getTag();

            holder.item_multi_headline_header.setText(R.string.website_detail);
            holder.item_multi_headline_body.setText(subjectMatter.getWebsite());

            float dSpacing = this.getResources().getDimension(
                    R.dimen.item_spacing_3);

            float scale = this.getResources().getDisplayMetrics().density;
            int spacing = (int) (dSpacing + 0.5f);

            item.setPadding(0, spacing, 0, spacing);

            contact_details_container.addView(item);

        }

        if (!TextUtils.isEmpty(subjectMatter.getEmail())) {

            final View item = createDetailsView(inflater, contact_details_container);
            item.setVisibility(View.VISIBLE);
            final DetailsViewHolder holder = (DetailsViewHolder) item.getTag();

            holder.item_multi_headline_header.setText(R.string.email_detail);
            holder.item_multi_headline_body.setText(subjectMatter.getEmail());

            float dSpacing = this.getResources().getDimension(
                    R.dimen.item_spacing_3);

            float scale = this.getResources().getDisplayMetrics().density;
            int spacing = (int) (dSpacing + 0.5f);

            item.setPadding(0, spacing, 0, spacing);

            contact_details_container.addView(item);

        }

        if (!TextUtils.isEmpty(subjectMatter.getFacebookpage())) {

            final View item = createDetailsView(inflater, contact_details_container);
            item.setVisibility(View.VISIBLE);
            final DetailsViewHolder holder = (DetailsViewHolder) item.getTag();

            holder.item_multi_headline_header.setText(R.string.facebook_page);
            holder.item_multi_headline_body.setText(subjectMatter.getFacebookpage());

            float dSpacing = this.getResources().getDimension(
                    R.dimen.item_spacing_3);

            float scale = this.getResources().getDisplayMetrics().density;
            int spacing = (int) (dSpacing + 0.5f);

            item.setPadding(0, spacing, 0, spacing);

            contact_details_container.addView(item);

        }

        if (!TextUtils.isEmpty(subjectMatter.getTwitter())) {

            final View item = createDetailsView(inflater, contact_details_container);
            item.setVisibility(View.VISIBLE);
            final DetailsViewHolder holder = (DetailsViewHolder) item.getTag();

            holder.item_multi_headline_header.setText(R.string.twitter);
            holder.item_multi_headline_body.setText(subjectMatter.getTwitter());

            float dSpacing = this.getResources().getDimension(
                    R.dimen.item_spacing_3);

            float scale = this.getResources().getDisplayMetrics().density;
            int spacing = (int) (dSpacing + 0.5f);

            item.setPadding(0, spacing, 0, spacing);

            contact_details_container.addView(item);

        }

        if (!TextUtils.isEmpty(subjectMatter.getLinkedIn())) {

            final View item = createDetailsView(inflater, contact_details_container);
            item.setVisibility(View.VISIBLE);
            final DetailsViewHolder holder = (DetailsViewHolder) item.getTag();

            holder.item_multi_headline_header.setText(R.string.linkedIn);
            holder.item_multi_headline_body.setText(subjectMatter.getLinkedIn());

            float dSpacing = this.getResources().getDimension(
                    R.dimen.item_spacing_3);

            float scale = this.getResources().getDisplayMetrics().density;
            int spacing = (int) (dSpacing + 0.5f);

            item.setPadding(0, spacing, 0, spacing);

            contact_details_container.addView(item);

        }

        if (!TextUtils.isEmpty(subjectMatter.getInstagram())) {

            final View item = createDetailsView(inflater, contact_details_container);
            item.setVisibility(View.VISIBLE);
            final DetailsViewHolder holder = (DetailsViewHolder) item.getTag();

            holder.item_multi_headline_header.setText(R.string.instagram);
            holder.item_multi_headline_body.setText(subjectMatter.getInstagram());

            float dSpacing = this.getResources().getDimension(
                    R.dimen.item_spacing_3);

            float scale = this.getResources().getDisplayMetrics().density;
            int spacing = (int) (dSpacing + 0.5f);

            item.setPadding(0, spacing, 0, spacing);

            contact_details_container.addView(item);

        }

        // The map block is hidden only when there is no address and the coordinates are
        // incomplete. For example, an empty address with latitude set but longitude empty hides
        // it, while any non-empty address shows it even without coordinates.
        if (TextUtils.isEmpty(subjectMatter.getAddress()) && (TextUtils.isEmpty(subjectMatter.getLatitude())
                || TextUtils.isEmpty(subjectMatter.getLongitude()))) {
            maps_info.setVisibility(View.GONE);
        } else {
            maps_info.setVisibility(View.VISIBLE);

            // The click opens PropertyMapActivity with the bundle that
            // SubjectMatterMapFragment.bundleForListing builds for this subject.
            View.OnClickListener showMap = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent listIntent = new Intent(getContext(),
                            PropertyMapActivity.class);
                    Bundle b = SubjectMatterMapFragment.bundleForListing(subjectMatter, true);
                    listIntent.putExtras(b);
                    getContext().startActivity(listIntent);
                }
            };

            MapUtils.setupMap(getContext(), rootView, subjectMatter, showMap, true);
        }
    }

    /**
     * Inflates an unattached row and makes sure its tag holds a DetailsViewHolder, so callers can
     * cast getTag straight to the holder and set both texts.
     */
    private View createDetailsView(LayoutInflater inflater, ViewGroup root) {
        final View convertView = inflater.inflate(
                R.layout.multi_headline_item_row, root, false);

        DetailsViewHolder holder = (DetailsViewHolder) convertView.getTag();

        // A holder already in the tag is reused instead of repeating the findViewById lookups.
        if (holder == null) {
            holder = new DetailsViewHolder(convertView);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * Caches a row's header and body TextViews, looked up once at construction.
     */
    public static class DetailsViewHolder {
        public TextView item_multi_headline_header;
        public TextView item_multi_headline_body;

        public DetailsViewHolder(View convertView) {
            item_multi_headline_header = (TextView) convertView
                    .findViewById(R.id.item_multi_headline_header);
            item_multi_headline_body = (TextView) convertView
                    .findViewById(R.id.item_multi_headline_body);
        }
    }

    /**
     * Callbacks for the categories count query, registered under ALL_CATS_COUNT in onCreateView;
     * onCreateLoader reads subjectMatter, so it must already be set.
     */
    private LoaderManager.LoaderCallbacks<Cursor> counterLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader cursorLoader = null;

            switch (id) {
                case ALL_CATS_COUNT:
                    // Appends a count segment to the reviews-category URI and filters by the
                    // subject's unique id, giving a URI of the form
                    // base/count?rc.subject_matter_id=<id>.
                    Uri all_cats_uri = PCCDataContentProvider.LOADED_SUBJECT_MATTER_REVIEWS_CATEGORY_URI.buildUpon()
                            .appendPath("count")
                            .appendQueryParameter("rc.subject_matter_id", subjectMatter.getUniqueID())
                            .build();
                    // The application context outlives the activity, so the loader keeps no
                    // reference to it.
                    cursorLoader = new CursorLoader(PCCApplication.getAppContext(), all_cats_uri, null, null, null, null);
                    break;
                default:
                    break;
            }

            return cursorLoader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Only the first row is read; a null or empty cursor leaves the info section as
            // showSubjectDetails drew it.
            if (data != null && data.moveToFirst()) {
                switch (loader.getId()) {
                    case ALL_CATS_COUNT:
                        final String categories = data.getString(data.getColumnIndex("categories"));
                        // Clearing first means the description row drawn earlier by
                        // showSubjectDetails is replaced, not duplicated, and a redelivered result
                        // does not stack rows again.
                        additional_info_view.removeAllViews();

                        if (!TextUtils.isEmpty(subjectMatter.getDescription())) {

                            final View item = createDetailsView(inflater, additional_info_view);
                            item.setVisibility(View.VISIBLE);
                            final DetailsViewHolder holder = (DetailsViewHolder) item.getTag();

                            holder.item_multi_headline_header.setText(R.string.about);
                            holder.item_multi_headline_body.setText(subjectMatter.getDescription());

                            float dSpacing = getResources().getDimension(
                                    R.dimen.item_spacing_3);

                            float scale = getResources().getDisplayMetrics().density;
                            int spacing = (int) (dSpacing + 0.5f);

                            item.setPadding(0, spacing, 0, spacing);

                            additional_info_view.addView(item);
                        }

                        // The specialities row goes after the description and appears only when
                        // the categories text is non-empty.
                        if (!TextUtils.isEmpty(categories)) {

                            final View item = createDetailsView(inflater, additional_info_view);
                            item.setVisibility(View.VISIBLE);
                            final DetailsViewHolder holder = (DetailsViewHolder) item.getTag();

                            holder.item_multi_headline_header.setText(R.string.specialities);
                            holder.item_multi_headline_body.setText(categories);

                            float dSpacing = getResources().getDimension(
                                    R.dimen.item_spacing_3);

                            float scale = getResources().getDisplayMetrics().density;
                            int spacing = (int) (dSpacing + 0.5f);

                            item.setPadding(0, spacing, 0, spacing);

                            additional_info_view.addView(item);
                        }
                    default:
                        break;
                }
            }
        }

        // The rows hold strings read from the cursor rather than the cursor itself, so nothing has
        // to be released on reset.
        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

}
