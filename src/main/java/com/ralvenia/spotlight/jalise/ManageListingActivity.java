package com.ralvenia.spotlight.jalise;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ralvenia.spotlight.jalise.fragments.AddressSelectionFragment;
import com.ralvenia.spotlight.jalise.fragments.ManagePhotosFragment;
import com.ralvenia.spotlight.jalise.fragments.interfaces.ManageListingTransitions;
import com.ralvenia.spotlight.jalise.fragments.interfaces.OnBackListener;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.io.IOException;
import java.util.Collections;

/**
 * Edits a listing (the SubjectMatter in the extra "managed_listing"): first its address
 * (AddressSelectionFragment), then its photos (ManagePhotosFragment). The fragments reach this
 * activity through ManageListingTransitions. Leaving the first screen finishes with RESULT_OK and
 * the edited listing under "managed_listing".
 */
public class ManageListingActivity extends SubBaseActivity implements ManageListingTransitions {

	private static final String TAG = ManageListingActivity.class.getSimpleName();
	public static final String EXTRA_LISTING = "managed_listing";

	private SubjectMatter mListing;
	/**
	 * Whether back presses go to the shown fragment first.
	 */
	private boolean mRouteBack = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a restart the fragments come back by themselves, with the listing as saved.
		if (savedInstanceState != null) {
			mListing = savedInstanceState.getParcelable(EXTRA_LISTING);
		} else {
			mListing = getIntent().getParcelableExtra(EXTRA_LISTING);
			onItemSelected(ManageListingState.LocationSelection);
		}
	}

	/**
	 * This activity is the search activity of the address screen's SearchView (singleTop): a place
	 * picked from its suggestions comes back as a search intent whose query is the place's full
	 * description, which becomes the listing's address.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction())
				&& getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AddressSelectionFragment) {
			updateField("address", intent.getStringExtra(SearchManager.QUERY));
			doneWithAddressSelection(mListing);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_LISTING, (Parcelable) mListing);
	}

	@Override
	public void onItemSelected(ManageListingState identifier) {
		Fragment fragment;
		switch (identifier) {
			case LocationSelection:
				fragment = AddressSelectionFragment.newInstance(mListing);
				break;
			case PhotoManagement:
				fragment = ManagePhotosFragment.newInstance(mListing);
				break;
			default:
				Log.d(TAG, "No screen for " + identifier);
				return;
		}
		mRouteBack = true;
		FragmentTransaction ts = getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment);
		// Every screen after the first is left with back.
		if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
			ts.addToBackStack(identifier.name());
		}
		ts.commit();
	}

	@Override
	public void onBackPressed() {
		Fragment current = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (mRouteBack && current instanceof OnBackListener && ((OnBackListener) current).onBackPressed()) {
			return;
		}
		mRouteBack = true;
		// The photo screen holds the photos in their new order.
		if (current instanceof ManagePhotosFragment) {
			mListing = ((ManagePhotosFragment) current).getListing();
		}
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_LISTING, (Parcelable) mListing));
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void doneWithAddressSelection(SubjectMatter subjectMatter) {
		mListing = subjectMatter;
		onItemSelected(ManageListingState.PhotoManagement);
	}

	/**
	 * Sets the listing's property named key (its JSON name, e.g. "address") to value.
	 */
	@Override
	public void updateField(String key, Object value) {
		try {
			mListing = CommonStuff.getObjectMapper().updateValue(mListing, Collections.singletonMap(key, value));
		} catch (IOException e) {
			Crashlytics.logException(e);
		}
	}

	@Override
	public SubjectMatter getListingObject() {
		return mListing;
	}

	@Override
	public void updateAddress(SubjectMatter subjectMatter, boolean update) {
		mListing = subjectMatter;
	}

	@Override
	public void updateLocation(SubjectMatter subjectMatter, boolean switchState, boolean isMap) {
		mListing = subjectMatter;
	}

	@Override
	public void unRegisterOnBackListener() {
		mRouteBack = false;
	}

	@Override
	public void setActionBarTitle(int mCurrentScreenTitle) {
		getSupportActionBar().setTitle(mCurrentScreenTitle);
	}

	// The screens below are not part of this activity.
	@Override
	public void doneTextField(int textId, String title) {
	}

	@Override
	public void onTextItemSelected(int id, String title) {
	}

	@Override
	public void doneWithPreList() {
	}

	@Override
	public void setBasePrice(int prize) {
	}

	@Override
	public String getContentName() {
		return "Manage Listing Screen";
	}

	@Override
	public String getContentID() {
		return null;
	}
}
