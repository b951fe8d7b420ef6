/*
 * Shows the listing details for one subject matter. onCreate inflates the layout, binds views,
 * then reads a serializable extra from the launching intent and passes it to a new
 * NewListingDetailsFragment placed in R.id.content_frame. showFragment does every fragment swap
 * into that frame and decides whether the swap is animated and kept on the back stack.
 */
package com.ralvenia.spotlight.jalise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.ralvenia.spotlight.jalise.fragments.NewListingDetailsFragment;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterSearchResult;

import java.io.Serializable;

public class NewSubjectMatterActivity extends SubBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_matter);
		ButterKnife.bind(this);
		// Runs after setContentView and ButterKnife.bind, so R.id.content_frame exists when the
		// fragment replaces its contents.
		setupFragment(getIntent());
		setupEnterAnimation(savedInstanceState);
	}
	
	private void setupEnterAnimation(Bundle savedInstanceState) {
		
	}

	private void setupFragment(Intent args) {
		if (args != null) {
			SubjectMatter subjectMatter = null;
			Serializable res = args.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.unSubs");
			// SubjectMatterSearchResult is assignable to SubjectMatter, so the narrower type is
			// tested first. A missing extra or a value of any other type leaves subjectMatter
			// null, and the fragment is still created with null.
			if (res instanceof SubjectMatterSearchResult) {
				subjectMatter = (SubjectMatterSearchResult) res;
			} else if (res instanceof SubjectMatter) {
				subjectMatter = (SubjectMatter) res;
			}
			NewListingDetailsFragment f = NewListingDetailsFragment.newInstance(subjectMatter);
			// The first fragment is not kept on the back stack, so Back leaves the activity
			// instead of showing an empty frame.
			showFragment(f, false, null);
		}
	}
	
	protected void showFragment(Fragment fragment, boolean addToBackStack, String fragName) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		final FragmentTransaction ts = fragmentManager.beginTransaction();

		// Custom animations and the back stack apply only when a fragment already fills the frame.
		// An empty frame is filled without animation and never adds a back stack entry.
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != null) {
			ts.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, 
					R.anim.fragment_enter_pop, R.anim.fragment_exit_pop);
			if (addToBackStack) {
				// The entry name falls back to the fragment's own tag when fragName is null.
				ts.addToBackStack(fragName != null ? fragName : fragment.getTag());
			}
		}
		ts.replace(R.id.content_frame, fragment)
			.commit();
	}

	@Override
	public String getContentName() {
		return "Subject Matter View 2";
	}
	
	@Override
	public String getContentID() {
		return "activity-21";
	}
}
