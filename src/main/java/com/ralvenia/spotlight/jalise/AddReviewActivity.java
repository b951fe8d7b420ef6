package com.ralvenia.spotlight.jalise;

import android.content.Intent;
import android.os.Bundle;

import com.ralvenia.spotlight.jalise.fragments.AddReviewFragment;
import com.ralvenia.spotlight.jalise.ui.imagegallerygrid.ImageGalleryConstants;

/**
 * Screen for writing a review. It hosts AddReviewFragment, which reads the extras
 * selectedSubjectMatter or selectedContact, selectedCategories and selectedReviewRequest from this
 * activity's intent.
 */
public class AddReviewActivity extends SubBaseActivity {

	private AddReviewFragment mAddReviewFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a restart the fragment manager already holds the fragment under "tag_share".
		mAddReviewFragment = AddReviewFragment.getInstance(getSupportFragmentManager(), getIntent());
		if (!mAddReviewFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, mAddReviewFragment, "tag_share").commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The image viewer and the camera are started from this activity (GUIUtils), so their
		// results are handed on to the fragment.
		if (requestCode == ImageGalleryConstants.PHOTO_PICKER_REQUEST_CODE
				|| requestCode == ImageGalleryConstants.CAPTURE_PHOTO_REQUEST_CODE) {
			mAddReviewFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment asks before a started review is thrown away.
		mAddReviewFragment.onBackPressed();
	}

	@Override
	public String getContentName() {
		return "Add Review Screen";
	}

	@Override
	public String getContentID() {
		return "activity_04";
	}
}
