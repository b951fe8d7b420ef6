/*
 * Lets the user pick a category in two levels (a top-level category, then one of its
 * sub-categories) for a contact or a subject matter, then opens a review screen. onViewCreated
 * starts the top-level loader, and a tap on a top-level tag restarts the sub-category loader with
 * that tag's id. onLoadFinished fills the matching container and slides level 2 in, with
 * tag_selected_root holding the parent. Picking a sub-category sets readyToClose. Once
 * subjectMatter is known, from the arguments or from the server lookup, launchReviewScreen opens
 * the next activity. readyToClose is shared by onClick, the animation listeners and the server
 * callbacks.
 */
package com.ralvenia.spotlight.jalise.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.AddReviewActivity;
import com.ralvenia.spotlight.jalise.AddReviewRequestActivity;
import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.contacts.Contact;
import com.ralvenia.spotlight.jalise.managers.CategoryManager;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.managers.SyncManager;
import com.ralvenia.spotlight.jalise.models.Category;
import com.ralvenia.spotlight.jalise.models.CategoryBase;
import com.ralvenia.spotlight.jalise.models.PhoneNumber;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.server.ServerFunctionality;
import com.ralvenia.spotlight.jalise.ui.animations.DebouncingOnClickListener;
import com.ralvenia.spotlight.jalise.ui.widget.TagView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CategoryPickerFragment extends Fragment implements ValueAnimator.AnimatorUpdateListener, LoaderManager.LoaderCallbacks<List<Category>>, View.OnClickListener {

	/**
	 * The selected top-level tag, or null when none is selected.
	 */
	private TagView tagview_level_1;
	/**
	 * The selected sub-category tag; onAnimationUpdate skips it when dimming the other
	 * sub-category tags.
	 */
	private TagView tagview_level_2;
	private Contact contact;

	/**
	 * Holds the parent category of the shown sub-categories; tapping it runs selectedCategory()
	 * and goes back to level 1.
	 */
	TagView tag_selected_root;

	/**
	 * Vertical slide distance in pixels, read from a dimension resource in onViewCreated.
	 */
	private float animation_translation;
	/**
	 * Guards launchReviewScreen so the next activity is launched at most once, even if both a click
	 * and a server callback reach it.
	 */
	private boolean sent = false;
	/**
	 * Resource ids reused as loader ids; onLoadFinished tells the two loaders apart only by these
	 * values.
	 */
	private final int LEVEL_2_LOADER = R.color.batman_orange;
	private final int LEVEL_1_LOADER = R.color.batman_promoted_bg;
	private SubjectMatter subjectMatter;
	/**
	 * Category of the last tapped tag, at either level; launchReviewScreen proceeds only if it has
	 * a parent id, so only for a sub-category.
	 */
	private CategoryBase selectedCategory;
	/**
	 * True while a sub-category is chosen or a hide animation runs; while true, onClick ignores
	 * every tap.
	 */
	private boolean readyToClose = false;
	private User cu;

	ViewGroup tag_container_level_1;
	ViewGroup tag_container_level_2;
	View tags_level_1;
	View tags_level_2;
	TextView text_cat_name;
	TextView tag_level_2_title_text;

	/**
	 * The screen type stored here is not what launchReviewScreen reads; it takes startParam from
	 * the host activity's intent.
	 */
	public static CategoryPickerFragment launchFragment(Contact contact, int typeofscreen) {
		Bundle args = new Bundle();
		args.putSerializable("com.ralvenia.spotlight.jalise.intent.selectedContact", contact);
		args.putInt("com.ralvenia.spotlight.jalise.intent.startParam", typeofscreen);

		CategoryPickerFragment frag = new CategoryPickerFragment();
		frag.setArguments(args);

		return frag;
	}

	/**
	 * onViewCreated checks this subject-matter argument before the contact argument.
	 */
	public static CategoryPickerFragment launchFragment(SubjectMatter subjectMatter, int typeofscreen) {
		Bundle args = new Bundle();
		args.putSerializable("com.ralvenia.spotlight.jalise.intent.selectedSubjectMatter", subjectMatter);
		args.putInt("com.ralvenia.spotlight.jalise.intent.startParam", typeofscreen);

		CategoryPickerFragment frag = new CategoryPickerFragment();
		frag.setArguments(args);

		return frag;
	}

	/**
	 * Replaces all children of the container with one TagView per category, each tagged with its
	 * Category and routed to onClick; returns the last view added, or null for an empty list.
	 */
	private TagView loadTagViewWithCategories(ViewGroup container, List<Category> categories) {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		TagView result = null;
		container.removeAllViews();
		for (Category t: categories) {
			TagView tagView = (TagView) inflater.inflate(R.layout.view_tag, container, false);
			tagView.setTag(t);
			tagView.setOnClickListener(this);
			container.addView(tagView);
			result = tagView;
		}

		return result;
	}

	/**
	 * restartLoader, not initLoader, so a new parent id discards the previous load instead of
	 * reusing its result.
	 */
	private void loadSubCategoriesForCategory(String uniqueID) {
		Bundle args = new Bundle();
		args.putString("root_tag", uniqueID);
		getLoaderManager().restartLoader(LEVEL_2_LOADER, args, this);
	}

	/**
	 * A null bundle (the level 1 loader) leaves rootTag empty, which makes the loader fetch
	 * top-level categories.
	 */
	@Override
	public Loader<List<Category>> onCreateLoader(int i, Bundle bundle) {
		String rootTag = "";
		if (bundle != null) {
			rootTag = bundle.getString("root_tag", rootTag);
		}
		return new AvailableCategoriesLoader(getContext(), rootTag);
	}

	@Override
	public void onLoadFinished(Loader<List<Category>> loader, List<Category> categories) {
		switch (loader.getId()) {
			case LEVEL_1_LOADER:
				loadTagViewWithCategories(tag_container_level_1, categories);
				break;
			case LEVEL_2_LOADER: {
				loadTagViewWithCategories(tag_container_level_2, categories);
				// The cast holds because onCreateLoader only creates AvailableCategoriesLoader.
				AvailableCategoriesLoader categoryLoader = (AvailableCategoriesLoader) loader;
				String parentId = categoryLoader.uniqueID;
				CategoryManager manager = CategoryManager.getInstance();
				// If no parent is found, the tags are filled in but no transition runs and the
				// root tag is left unchanged.
				Category parent = manager.findParentCategory(parentId);
				if (parent != null) {
					tag_selected_root.setTag(parent);
					// Animates only on the first display; when level 2 is already visible (as
					// after loadCatsForSubjectMatter) the tags are swapped in place.
					if (tags_level_2.getVisibility() != View.VISIBLE) {
						// Level 1 slides down and fades for 200 ms while level 2 starts one offset
						// above, transparent, and slides into place after a 200 ms delay, so the
						// two never show together.
						tags_level_1.animate().translationYBy(animation_translation).alpha(0f).setDuration(200).setListener(level1HideListener).start();
						tags_level_2.setTranslationY(-animation_translation);
						tags_level_2.setAlpha(0f);
						tags_level_2.animate().translationY(0f).alpha(1f).setStartDelay(200).setDuration(200).setListener(level2ShowListener).start();

						// Scale overshoots from 0.5 to 1.1 and settles at 1.0; alpha is min(1,
						// scale), so it fades in from 0.5 and stays opaque once scale reaches 1.
						ValueAnimator rootAnimator = ValueAnimator.ofFloat(.5f, 1.1f, 1.0f);
						rootAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							@Override
							public void onAnimationUpdate(ValueAnimator animation) {
								float value = (float) animation.getAnimatedValue();
								tag_selected_root.setScaleX(value);
								tag_selected_root.setScaleY(value);
								tag_selected_root.setAlpha(Math.min(1.0f, value));
							}
						});

						// Starts together with level 2 and runs 300 ms, ending 500 ms after the
						// transition begins.
						rootAnimator.setStartDelay(200);
						rootAnimator.setDuration(300);
						rootAnimator.start();

					}
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Category>> loader) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_tag_picker, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The current user's id is stamped as creator on subject matter filled in below.
		cu = Settings.getCurrentUser();
		tag_container_level_1 = (ViewGroup) view.findViewById(R.id.tag_container_level_1);
		tag_container_level_2 = (ViewGroup) view.findViewById(R.id.tag_container_level_2);
		tags_level_1 = view.findViewById(R.id.tags_level_1);
		tags_level_2 = view.findViewById(R.id.tags_level_2);
		text_cat_name = (TextView) view.findViewById(R.id.text_cat_name);
		tag_level_2_title_text = (TextView) view.findViewById(R.id.tag_level_2_title_text);
		tag_selected_root = (TagView) view.findViewById(R.id.tag_selected_root);
		tag_selected_root.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				selectedCategory();
			}
		});

		View close_button = view.findViewById(R.id.close_button);
		if (close_button != null) {
			close_button.setOnClickListener(new DebouncingOnClickListener() {
				@Override
				public void doClick(View v) {
					closeThis();
				}
			});
		}

		animation_translation = getResources().getDimensionPixelSize(R.dimen.tag_animation_translation);
		Bundle args = getArguments();
		// The root tag is always drawn as selected.
		tag_selected_root.markAsSelected(true, false);
		// Level 1 loads whichever argument was given.
		getLoaderManager().restartLoader(LEVEL_1_LOADER, null, this);
		// When a subject matter is passed, the contact argument is never read, so contact stays
		// null.
		subjectMatter = (SubjectMatter) args.getSerializable("com.ralvenia.spotlight.jalise.intent.selectedSubjectMatter");
		if (subjectMatter != null) {
			String m = getResources().getString(R.string.CategoryChooser);
			// Only the label part is italic; the name is italic and in the primary color.
			SpannableString cat = new SpannableString(m);
			cat.setSpan(new StyleSpan(Typeface.ITALIC), 0, cat.length(), 0);
			SpannableStringBuilder c = new SpannableStringBuilder(subjectMatter.getSubjectmattername());
			c.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary)), 0, subjectMatter.getSubjectmattername().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			c.setSpan(new StyleSpan(Typeface.ITALIC), 0, subjectMatter.getSubjectmattername().length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			CharSequence charSequence = TextUtils.expandTemplate(getResources().getString(R.string.subject_template_string), cat, c);
			text_cat_name.setText(charSequence);
			tag_level_2_title_text.setText(R.string.TagsChooserChildTitle);
			loadCatsForSubjectMatter();
		} else {
			contact = (Contact) args.getSerializable("com.ralvenia.spotlight.jalise.intent.selectedContact");
			if (contact != null) {
				// As in the subject-matter branch, the template puts CategoryChooser and the name in ^1 and ^2.
				CharSequence m = TextUtils.expandTemplate(getResources().getString(R.string.subject_template_string), getResources().getString(R.string.CategoryChooser), contact.getName());
				text_cat_name.setText(m);
				tag_level_2_title_text.setText(R.string.TagsChooserChildTitle);
				ServerFunctionality serverFunctionality = CommonStuff.startServerInterface();
				// A successful call with a null body means no match by number, so the manager
				// loads or creates one.
				serverFunctionality.lookupSubjectMatterByNumber(contact.getNumber(), new retrofit.Callback<SubjectMatter>() {
					@Override
					public void success(SubjectMatter subjectMatterX, Response response) {
						if (subjectMatterX == null) {
							SubjectMatterManager.getInstance().loadSubjectMatterOrCreate(cu, contact, new SubjectMatterManager.OnSubjectMatterLookupListener() {
								@Override
								public void onSubjectMatterLoaded(SubjectMatter subjectMatter) {
									CategoryPickerFragment.this.subjectMatter = subjectMatter;
									if (subjectMatter != null) {
										loadCatsForSubjectMatter();
									}
									// Launches only if the user already picked a sub-category
									// while the lookup was pending.
									if (readyToClose && subjectMatter != null && selectedCategory != null) {
										launchReviewScreen();
									}
								}
							});
						} else {
							// Next sequence number is the stored USN plus one, e.g. "41" becomes
							// 42.
							String usn = SyncManager.getInstance().getSubjectMatterUSN();
							long l = Long.parseLong(usn);
							l++;
							// Only a record with no name is stamped: the contact's name, dates,
							// creator, and a separate sequence number on its first phone number.
							if (TextUtils.isEmpty(subjectMatterX.getSubjectmattername())) {
								DateTime now = DateTime.now();
								subjectMatterX.setUpdateSequenceNumber(l);
								subjectMatterX.setSubjectmattername(contact.getName());
								subjectMatterX.setCreatedDate(now);
								subjectMatterX.setUpdatedDate(now);
								subjectMatterX.setCreated_by_user_id(cu.id);
								usn = SyncManager.getInstance().getSubjectMatterNumberUSN();
								long sm = Long.parseLong(usn);
								sm++;
								List<PhoneNumber> numberList = subjectMatterX.getPhoneNumberList();
								// Requires the record to have at least one phone number.
								PhoneNumber number = numberList.get(0);
								number.setUpdateSequenceNumber(sm);
								number.setCreatedDate(now);
								number.setUpdatedDate(now);
								number.setCreated_by_user_id(cu.id);
							}

							CategoryPickerFragment.this.subjectMatter = subjectMatterX;
							// Launches now if a sub-category was picked before the server
							// answered.
							if (readyToClose && selectedCategory != null) {
								launchReviewScreen();
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// Clears readyToClose so taps are accepted again, then posts a sticky
						// error broadcast through the application instance with the close-activity
						// flag false.
						readyToClose = false;
						Context context = PCCApplication.getInstance();
						if (context != null) {
							Intent errorIntent = new Intent("com.ralvenia.spotlight.jalise.intent.intent.action.ACTION_NOTIFY_STATUS_ERROR");
							errorIntent.putExtra("popupMessage", context.getResources().getString(R.string.error_connecting_to_server));
							errorIntent.putExtra("com.ralvenia.spotlight.jalise.intent.EXTRA_POPUP_CLOSE_ACTIVITY", false);
							context.sendStickyBroadcast(errorIntent);
						}
					}
				});
			}
		}
	}

	/**
	 * Finds the first category with a parent id, shows level 2 at once (so onLoadFinished skips
	 * the slide-in) and loads that parent's children; if none has a parent, level 1 stays.
	 */
	private void loadCatsForSubjectMatter() {
		for (CategoryBase cat: subjectMatter.getCategories()) {
			if (!TextUtils.isEmpty(cat.getParent_category_uniqueID())) {
				tags_level_1.setVisibility(View.INVISIBLE);
				tags_level_2.setVisibility(View.VISIBLE);
				loadSubCategoriesForCategory(cat.getParent_category_uniqueID());
				break;
			}
		}
	}

	/**
	 * Reverses the level 2 transition: level 2 slides up and fades, and level 1 returns after 200
	 * ms; the listeners block taps until it finishes and then clear the top-level selection.
	 */
	void selectedCategory() {
		tags_level_2.animate().translationYBy(-animation_translation).alpha(0f).setDuration(200).setListener(level2HideListener).start();
		tags_level_1.setTranslationY(animation_translation);
		tags_level_1.setAlpha(0f);
		tags_level_1.animate().translationY(0f).alpha(1f).setDuration(200).setStartDelay(200).setListener(level1ShowListener).start();
	}

	/**
	 * Returns RESULT_OK with the contact, which is null when the fragment was opened with a
	 * subject matter.
	 */
	void closeThis() {
		Activity act = getActivity();
		if (act != null) {
			Intent intent = new Intent();
			intent.putExtra("com.ralvenia.spotlight.jalise.intent.selectedContact", contact);
			act.setResult(Activity.RESULT_OK, intent);
			act.finish();
		}
	}

	/**
	 * Driven by the 1 to 0.35 animator started in onClick, dimming every sub-category tag except
	 * the chosen one.
	 */
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		float animatedValue = (float) animation.getAnimatedValue();
		int count = tag_container_level_2.getChildCount();
		for (int index = 0; index < count; index ++) {
			View child = tag_container_level_2.getChildAt(index);
			// fade every sub-category except the selected one
			if (child instanceof TagView && child != tagview_level_2) {
				child.setAlpha(animatedValue);
			}
		}
		tag_container_level_1.invalidate();
	}

	/**
	 * Tags without a parent id toggle the top-level selection and load children; tags with one
	 * toggle the sub-category selection and may launch the review screen.
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof TagView && !readyToClose) {
			final TagView tagView = (TagView) v;
			// Set on every tap, including a tap that deselects.
			selectedCategory = tagView.getCategory();
			if (TextUtils.isEmpty(tagView.getParentTagId())) {
				if (tagView == tagview_level_1) {
					tagView.markAsSelected(false, true);
					tagview_level_1 = null;
				} else {
					if (tagview_level_1 != null) {
						tagview_level_1.markAsSelected(false, true);
					}
					String id = tagView.getTagId();
					tagview_level_1 = tagView;
					tagView.markAsSelected(true, true);
					tag_level_2_title_text.setText(R.string.TagsChooserChildTitle);
					loadSubCategoriesForCategory(id);
				}
			} else {
				String id;
				if (tagview_level_2 == tagView) {
					tagview_level_2 = null;
					id = "";
				} else {
					if (tagview_level_2 != null) {
						tagview_level_2.markAsSelected(false, true);
					}
					tagview_level_2 = tagView;
					id = tagView.getTagId();
				}
				// Choosing a sub-category gives a non-empty id and readyToClose true; tapping the
				// same tag again sets id to "" and clears it.
				readyToClose = !TextUtils.isEmpty(id);
				tagView.markAsSelected(tagview_level_2 == tagView, true);
				// With subjectMatter still null (contact lookup pending), the launch waits for the
				// server callback.
				if (readyToClose && subjectMatter != null) {
					launchReviewScreen();
				}

				if (readyToClose) {
					ValueAnimator va = ValueAnimator.ofFloat(1f, .35f);
					va.setDuration(200);
					va.addUpdateListener(this);
					va.start();
				}
			}
		}
	}

	/**
	 * sent is set before the background task starts, so later calls return immediately even if the
	 * task ends up launching nothing.
	 */
	private void launchReviewScreen() {
		if (!sent) {
			if (selectedCategory != null && !TextUtils.isEmpty(selectedCategory.getParent_category_uniqueID())) {
				sent = true;
				new AsyncTask<Void, Void, Intent>() {
					@Override
					protected Intent doInBackground(Void... params) {
						Activity act = getActivity();
						if (act == null) {
							return null;
						}
						Intent intent = act.getIntent();
						// startParam 1 opens AddReviewRequestActivity; any other value, including
						// a missing one (default 2), opens AddReviewActivity.
						int typeofscreen = intent.getIntExtra("com.ralvenia.spotlight.jalise.intent.startParam", 2);

						switch (typeofscreen) {
							case 1: {
								intent = new Intent(act, AddReviewRequestActivity.class);
							}
							break;
							default: {
								intent = new Intent(act, AddReviewActivity.class);
							}
							break;
						}

						// Subject matter is sent when known; the contact only otherwise.
						if (subjectMatter != null) {
							intent.putExtra("com.ralvenia.spotlight.jalise.intent.selectedSubjectMatter", (java.io.Serializable) subjectMatter);
						} else {
							intent.putExtra("com.ralvenia.spotlight.jalise.intent.selectedContact", contact);
						}
						ArrayList<CategoryBase> categories = new ArrayList<>();
						categories.add(selectedCategory);
						intent.putExtra("com.ralvenia.spotlight.jalise.intent.selectedCategories", categories);

						return intent;
					}

					@Override
					protected void onPostExecute(Intent intent) {
						Log.e(CategoryPickerFragment.class.getSimpleName(), "Sent");
						Activity activity = getActivity();
						// If the activity is gone by now, nothing is launched and sent stays true.
						if (activity == null || intent == null) {
							return;
						}
						activity.startActivityForResult(intent, 9999);
						activity.finish();
					}
				}.execute();
			}
		}
	}

	/**
	 * Restores translation and alpha after hiding so the next show starts from rest; readyToClose
	 * blocks taps while it runs.
	 */
	final private Animator.AnimatorListener level1HideListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			tags_level_1.setVisibility(View.INVISIBLE);
			tags_level_1.setTranslationY(0f);
			tags_level_1.setAlpha(1f);
		}

		@Override
		public void onAnimationStart(Animator animation) {
			readyToClose = true;
		}
	};

	/**
	 * Once level 1 is back, taps are accepted and any top-level selection is cleared.
	 */
	final private Animator.AnimatorListener level1ShowListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			readyToClose = false;
			if (tagview_level_1 != null) {
				tagview_level_1.markAsSelected(false, true);
				tagview_level_1 = null;
			}
		}

		@Override
		public void onAnimationStart(Animator animation) {
			tags_level_1.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * GONE rather than INVISIBLE, so the visibility check in onLoadFinished animates level 2 in
	 * again next time.
	 */
	final private Animator.AnimatorListener level2HideListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			tags_level_2.setVisibility(View.GONE);
			tags_level_2.setTranslationY(0f);
			tags_level_2.setAlpha(1f);
		}

		@Override
		public void onAnimationStart(Animator animation) {
			readyToClose = true;
		}
	};

	/**
	 * Taps are accepted again once level 2 has fully appeared.
	 */
	final private Animator.AnimatorListener level2ShowListener = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationEnd(Animator animation) {
			readyToClose = false;
		}

		@Override
		public void onAnimationStart(Animator animation) {
			tags_level_2.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * An empty uniqueID loads the top-level categories; otherwise it loads the children of that
	 * id.
	 */
	static class AvailableCategoriesLoader extends AsyncTaskLoader<List<Category>> {

		/**
		 * Read back in onLoadFinished to find the parent of the loaded sub-categories.
		 */
		final String uniqueID;

		public AvailableCategoriesLoader(Context context, final String parentID) {
			super(context);
			this.uniqueID = parentID;
		}

		@Override
		public List<Category> loadInBackground() {
			if (!TextUtils.isEmpty(uniqueID)) {
				CategoryManager manager = CategoryManager.getInstance();
				return manager.getChildCategories(uniqueID);
			} else {
				CategoryManager manager = CategoryManager.getInstance();
				return manager.getAllTopLevelCategories();
			}
		}

		@Override
		protected void onReset() {
			// Cancels any running load when the loader is reset.
			super.onReset();
			onStopLoading();
		}

		@Override
		protected void onStartLoading() {
			// Loads on every start; no result is cached for reuse.
			forceLoad();
		}

		/**
		 * Handles a request to stop the Loader.
		 */
		@Override protected void onStopLoading() {
			// Attempt to cancel the current load task if possible.
			cancelLoad();
		}
	}
}
