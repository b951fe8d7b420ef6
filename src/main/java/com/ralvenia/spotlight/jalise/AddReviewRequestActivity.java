/*
 * Screen for requesting reviews of one subject matter under chosen categories. The categories and
 * either a subject matter or a contact come in through the intent; for a contact the subject
 * matter is looked up on the server by phone number, and if none exists it is loaded or created
 * through SubjectMatterManager. The share menu item stays disabled until the subject matter is
 * known and the trimmed text is not empty, and text over 1000 characters disables it again.
 * Sharing stores the categories and subject matter in PCCCommonCache and hands the keys plus the
 * text to TaskIntentService.requestSync.
 */
package com.ralvenia.spotlight.jalise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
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
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.ui.widget.SimpleTagView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddReviewRequestActivity extends SubBaseActivity implements TextWatcher {

	ArrayAdapter adapter;
	private ViewGroup categorylist;
	/**
	 * Starts empty and is replaced only by a usable categories extra; the tag row and the shared
	 * request both use it.
	 */
	private ArrayList<CategoryBase> categories = new ArrayList<>();
	private AppCompatEditText mShareText;
	private TextView mShareTextCount;
	private TextView mShareTitleView;
	private RelativeLayout mShareViewContainer;
	/**
	 * Null until onCreateOptionsMenu runs, so every method that touches it checks for null first.
	 */
	private MenuItem mShareMenuItem;
	/**
	 * When true, the hint says the comment is optional, the counter starts at 0 and the share item
	 * starts enabled.
	 */
	private boolean mCommentOptional;
	private TextInputLayout inputLayoutName;
	/**
	 * Becomes true once subjectMatter is set, whether from the intent or from the server callback;
	 * updateShareMenuItem requires it.
	 */
	private boolean unsubLoaded = false;
	private SubjectMatter subjectMatter;
	private User cu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.request_layout_activity2);
		categorylist = (ViewGroup) findViewById(R.id.tag_selector_wrapper);
		inputLayoutName = (TextInputLayout) findViewById(R.id.searchViewInputLayout);
		categorylist.setVisibility(View.VISIBLE);
		Intent args = getIntent();
		cu = Settings.getCurrentUser();
		// The return is needed because finish does not stop onCreate, and the lookup code below
		// reads cu.id.
		if (cu == null) {
			finish();
			return;
		}

		if (args != null) {
			// The extra may be a list of categories, a single Category, or a String category ID
			// that is resolved through CategoryManager.
			Serializable res = args.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.selectedCategories");
			if (res instanceof ArrayList) {
				ArrayList<CategoryBase> categories = (ArrayList<CategoryBase>) res;
				// An empty list keeps the already empty field, so the result is the same either
				// way.
				if (categories != null && (categories.size() > 0)) {
					this.categories = categories;
				}
			} else if (res instanceof Category) {
				this.categories = new ArrayList<>();
				this.categories.add((Category) res);
			} else if (res instanceof String) {
				this.categories = new ArrayList<>();
				Category cat = CategoryManager.getInstance().getCategoryByID((String) res);
				// An unknown ID leaves the list empty and no tags are shown.
				if (cat != null) {
					this.categories.add(cat);
				}
			}
			SubjectMatter passedSubjectMatter = (SubjectMatter) args.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.selectedSubjectMatter");
			// A subject matter passed directly needs no lookup, so sharing is unblocked at once.
			if (passedSubjectMatter != null) {
				subjectMatter = passedSubjectMatter;
				setTitle(String.format("Review %s ", passedSubjectMatter.getSubjectmattername()));
				unsubLoaded = true;
			} else {
				// Without a subject matter the intent must carry a contact; its number is used for
				// an asynchronous server lookup.
				final Contact contact = (Contact) args.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.selectedContact");
				setTitle(String.format("Review %s ", contact.getName()));
				ServerFunctionality service = CommonStuff.startServerInterface();
				service.lookupSubjectMatterByNumber(contact.getNumber(), new Callback<SubjectMatter>() {
					@Override
					public void success(final SubjectMatter subjectMatter, Response response) {
						// No match on the server: SubjectMatterManager loads or creates one for
						// this user and contact and reports it through the listener.
						if (subjectMatter == null) {
							SubjectMatterManager.getInstance().loadSubjectMatterOrCreate(cu, contact,

									new SubjectMatterManager.OnSubjectMatterLookupListener() {
										@Override
										public void onSubjectMatterLoaded(SubjectMatter loadedSubjectMatter) {
											AddReviewRequestActivity.this.subjectMatter = loadedSubjectMatter;
											unsubLoaded = true;
											updateShareTextCount();
										}
									});


						} else {

							String smusn = SyncManager.getInstance().getSubjectMatterUSN();
							// The stored update sequence number is a numeric string that is parsed
							// and incremented, so "41" gives 42; a non-numeric value throws
							// NumberFormatException inside this callback.
							long ismusn = Long.parseLong(smusn);
							ismusn++;
							// A record with no name is filled in locally: the contact's name, the
							// same timestamp for created and updated, and the current user as
							// creator.
							if (TextUtils.isEmpty(subjectMatter.getSubjectmattername())) {
								DateTime now = DateTime.now();
								subjectMatter.setUpdateSequenceNumber(ismusn);
								subjectMatter.setSubjectmattername(contact.getName());
								subjectMatter.setCreatedDate(now);
								subjectMatter.setUpdatedDate(now);
								subjectMatter.setCreated_by_user_id(cu.id);


								String smnusn = SyncManager.getInstance().getSubjectMatterNumberUSN();
								long ismnusn = Long.parseLong(smnusn);
								ismnusn++;
								// Assumes the returned subject matter has at least one phone
								// number; the first one gets the next phone-number sequence number
								// and the same timestamps.
								PhoneNumber phonenumber = subjectMatter.getPhoneNumberList().get(0);
								phonenumber.setUpdateSequenceNumber(ismnusn);
								phonenumber.setCreatedDate(now);
								phonenumber.setUpdatedDate(now);
								phonenumber.setCreated_by_user_id(cu.id);

							}
							AddReviewRequestActivity.this.subjectMatter = subjectMatter;
							unsubLoaded = true;
							// Recomputes the counter and share item now that unsubLoaded is true.
							updateShareTextCount();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// On failure only the stack trace is printed, so unsubLoaded stays false
						// and the share item stays disabled.
						error.printStackTrace();
					}
				});
			}
		}
		// Must run before the keyboard call below, because that call reads mShareText, which is
		// assigned here.
		setPostTextView();

		mShareViewContainer = (RelativeLayout) findViewById(R.id.share_fragment);

		InputMethodManager inputManager = (InputMethodManager) AddReviewRequestActivity.this.getSystemService
				(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(mShareText.getWindowToken(), 0);

		// The tag row is rebuilt from scratch; each category is preceded by its parent tag, so a
		// child C of parent P shows as P then C, and two children of P show P twice.
		categorylist.removeAllViews();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Each selected category is shown after its parent category, if it has one
		for (CategoryBase tag : categories) {
			Category parent = CategoryManager.getInstance().getCategoryByID(tag.getParent_category_uniqueID());
			if (parent != null) {
				SimpleTagView parentCategoryView = (SimpleTagView) layoutInflater.inflate(R.layout.view_tag_simple, categorylist, false);
				parentCategoryView.setCategory(parent);
				categorylist.addView(parentCategoryView);
			}
			if (tag != null) {
				SimpleTagView categoryView = (SimpleTagView) layoutInflater.inflate(R.layout.view_tag_simple, categorylist, false);
				categoryView.setCategory(tag);
				categorylist.addView(categoryView);
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.update_status_options_menu, menu);
		mShareMenuItem = menu.findItem(R.id.menu_share);
		// The initial state follows mCommentOptional; later text changes and the subject matter
		// loading re-evaluate it through updateShareTextCount.
		mShareMenuItem.setEnabled(mCommentOptional);
		return true;
	}

	/**
	 * Finds the share text field and counter and attaches this activity as the field's text
	 * watcher.
	 */
	private void setPostTextView() {
		mShareText = (AppCompatEditText) findViewById(R.id.share_text);
		mShareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mShareText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {

			}
		});

		mShareTextCount = (TextView) findViewById(R.id.share_text_counter);
		mShareText.addTextChangedListener(this);

		if (mCommentOptional) {
			mShareText.setHint(getString(R.string.add_comment_optional));
			mShareTextCount.setText(String.valueOf(0));
		}

	}

	/**
	 * All three watcher callbacks recompute, so beforeTextChanged briefly shows the old length
	 * before the new one replaces it.
	 */
	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		updateShareTextCount();
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		updateShareTextCount();
	}
	@Override
	public void afterTextChanged(Editable editable) {
		updateShareTextCount();
	}
	/**
	 * Resets the counter to the normal colour and applies the normal enable rule, then overrides
	 * both when the limit is passed: 1001 characters turns the counter red and disables sharing
	 * even if the rule had enabled it.
	 */
	private void updateShareTextCount() {
		if (mShareText != null && mShareTextCount != null) {
			int stringLength = calculateShareTextCount();
			setShareTextCount(stringLength);
			setShareTextCountColor(getResources().getColor(R.color.profile_time_since_post));
			updateShareMenuItem();
			if (stringLength > getMaxCharLimit()) {
				setShareTextCountColor(getResources().getColor(R.color.red));
				if (mShareMenuItem != null) {
					mShareMenuItem.setEnabled(false);
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		updateShareTextCount();
	}

	private int getMaxCharLimit() {
		return 1000;
	}
	private void setShareTextCount(int length) {
		if (mShareTextCount != null) {
			mShareTextCount.setText(String.valueOf(length));
		}
	}
	private void setShareTextCountColor(int textColor) {
		if (mShareTextCount != null) {
			mShareTextCount.setTextColor(textColor);
		}
	}

	/**
	 * Counts raw characters including whitespace, so "   " shows 3 while updateShareMenuItem still
	 * treats that text as empty.
	 */
	private int calculateShareTextCount() {
		int reVal = 0;
		if (mShareText != null) {
			reVal = mShareText.getText().length();
		}
		return reVal;
	}
	/**
	 * Enabled only when the subject matter has loaded and the trimmed text is not empty.
	 */
	protected void updateShareMenuItem() {
		if (mShareMenuItem != null) {
			boolean textCreated = (mShareText != null && !TextUtils.isEmpty(mShareText.getText().toString().trim()));
			mShareMenuItem.setEnabled(unsubLoaded && textCreated);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		Settings.getCurrentUser();


		boolean reVal = true;
		if (id == R.id.menu_share) {
			// The text is sent untrimmed, even though the enable check trims it.
			String review_request_text = mShareText.getText().toString();
			CommonStuff.hideSoftKeyBoard(this, getWindow().getDecorView().getWindowToken());

			item.setEnabled(false);
			Bundle args = new Bundle();
			// The categories list and subject matter go into PCCCommonCache, and only the long
			// keys it returns travel in the bundle with the text.
			args.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 27);
			args.putString("com.ralvenia.spotlight.jalise.intent.REVIEW_REQUEST_TEXT",
					review_request_text);
			args.putLong("com.ralvenia.spotlight.jalise.intent.REVIEW_REQUEST_CATEGORIES",
					PCCCommonCache.put(categories));
			args.putLong("com.ralvenia.spotlight.jalise.intent.REVIEW_REQUEST_SUBJECT_MATTER",
					PCCCommonCache.put(subjectMatter));

			TaskIntentService.requestSync(this, args);
		} else {
			reVal = super.onOptionsItemSelected(item);
		}
		return reVal;
	}

	@Override
	public String getContentName() {
		return "Add Review Request Screen";
	}

	@Override
	public String getContentID() {
		return "activity_05";
	}
}
