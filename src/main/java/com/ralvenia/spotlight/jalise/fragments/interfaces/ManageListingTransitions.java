package com.ralvenia.spotlight.jalise.fragments.interfaces;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;

/**
 * This interfaces contains all the necessary methods for the fragments under
 * ACTunleashappManageListingActivity accessing its parent activity: ACTunleashappManageListingActivity.
 * <p/>
 * This interface should be placed between fragments and ACTunleashappManageListingActivity. Accordingly, we
 * should put its implementation in that activity, instead in any fragments.
 */
public interface ManageListingTransitions {

    /**
     * This enum contains the states for the fragments depicted on the main layout
     * of ACTunleashappManageListingActivity.
     *
     */
    enum ManageListingState {
        EditAddress,
        ListingDetails,
        Location,
        LocationSelection,
        OptionalDetails,
        PhotoManagement,
        PostListHome,
        PreListHome,
        TextEdit
    }

    /**
     * Each constant carries the string resource id of its title in mTitleId, e.g. Details maps to
     * R.string.ml_details.
     */
    enum ListingDetails {
        /**
         * The name ListingDetails is both this enum and a ManageListingState constant, and
         * Location appears in both enums. Qualify these names where both enums are in scope.
         */
        Details(R.string.ml_details),
        Location(R.string.ml_location);

        public final int mTitleId;

        ListingDetails(int title) {
            mTitleId = title;
        }
    }

    /**
     * This method is called in fragments, each of which uses different identifier.
     *
     * @param identifier it helps ACTunleashappManageListingActivity identify which view
     *                   calls this method and do necessary actions according to such view/fragment.
     */
    void onItemSelected(ManageListingState identifier);

    //Aggregate Methods for Fragments==============================
    void doneTextField(int textId, String title);

    void onTextItemSelected(int id, String title);

    void doneWithPreList();

    /**
     * The value is untyped, so the implementer must check o's type against what the comment key
     * expects.
     */
    void updateField(String comment, Object o);

    void doneWithAddressSelection(SubjectMatter subjectMatter);

    void setBasePrice(int prize);

    void updateAddress(SubjectMatter subjectMatter, boolean update);

    void updateLocation(SubjectMatter subjectMatter, boolean switchState, boolean isMap);

    SubjectMatter getListingObject();

    /**
     * Call before the fragment leaves, so the host stops routing back presses to it.
     */
    void unRegisterOnBackListener();

    void setActionBarTitle(int mCurrentScreenTitle);
}
