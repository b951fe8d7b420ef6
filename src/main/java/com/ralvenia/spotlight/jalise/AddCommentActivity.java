/*
 * Screen for writing a comment on one review that arrives through the launching intent. A text
 * watcher keeps a character counter and the send menu item in step with the trimmed text. Sending
 * does not post anything directly: it puts the review into PCCCommonCache, passes the returned key
 * and the text in a bundle to TaskIntentService.requestSync, and hides the keyboard.
 */
package com.ralvenia.spotlight.jalise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.common.PCCCommonCache;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.syncadapter.TaskIntentService;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Settings;

public class AddCommentActivity extends SubBaseActivity implements TextWatcher {
	/**
	 * The review being commented on; sending hands it to PCCCommonCache and passes only the
	 * returned key on.
	 */
	Review review;
	private TextView mTextCounter;
	private AppCompatEditText mCommentText;
	private MenuItem mCommentButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_comment);
		mCommentText = (AppCompatEditText) findViewById(R.id.comment_text);
		mTextCounter = (TextView) findViewById(R.id.text_counter);
		mCommentText.addTextChangedListener(this);
		Intent args = getIntent();
		// Without a review extra there is nothing to comment on, so the screen closes itself.
		if (args != null) {
			review = (Review) args.getSerializableExtra("com.ralvenia.spotlight.jalise.intent.clickedReview");
			if (review == null) {
				finish();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu_add_comment, menu);
		mCommentButton = menu.findItem(R.id.menu_send);
		// TextUtils.isEmpty treats the null that extractComment can return as empty, so the item
		// starts disabled until non-blank text exists.
		mCommentButton.setEnabled(!TextUtils.isEmpty(extractComment()));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem itemSelected) {
		boolean result = true;
		if (itemSelected.getItemId() == R.id.menu_send) {
			// Disabled first so a second tap cannot queue another sync while this one is being
			// handed off.
			mCommentButton.setEnabled(false);
			String textContent = extractComment();
			User cu = Settings.getCurrentUser();

			// Text that is only whitespace trims to empty and is not sent; neither is anything
			// when no user is signed in, though the keyboard is still hidden below.
			if (!TextUtils.isEmpty(textContent) && cu != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("com.ralvenia.spotlight.jalise.intent.SYNC_TYPE", 2);
				bundle.putString("com.ralvenia.spotlight.jalise.intent.COMMENTED_TEXT", textContent);
				// The review goes into PCCCommonCache and only the long key it returns travels in
				// the bundle.
				bundle.putLong("com.ralvenia.spotlight.jalise.intent.COMMENTED_ON_REVIEW", PCCCommonCache.put(review));
				TaskIntentService.requestSync(this, bundle);
			}
			CommonStuff.hideSoftKeyBoard(this, getWindow().getDecorView().getWindowToken());
		} else {
			result = super.onOptionsItemSelected(itemSelected);
		}
		return result;
	}


	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}
	@Override
	public void afterTextChanged(Editable editable) {
		String stringContent = extractComment();
		boolean isEmpty = TextUtils.isEmpty(stringContent);
		// The counter shows the trimmed length, so "  hi  " displays 2.
		mTextCounter.setText(String.valueOf(isEmpty ? 0 : stringContent.length()));
		// The text can change before onCreateOptionsMenu has created the menu item, so it may
		// still be null here.
		if (mCommentButton != null) {
			mCommentButton.setEnabled(!isEmpty);
		}
	}

	/**
	 * Returns the field text with leading and trailing whitespace removed, or null if the edit
	 * field has not been found yet.
	 */
	public String extractComment() {
		String retVal = null;
		if (mCommentText != null) {
			retVal = mCommentText.getText().toString();
			if (retVal != null) {
				retVal = retVal.trim();
			}
		}
		return retVal;
	}

	@Override
	public String getContentName() {
		return "Add Comment";
	}

	@Override
	public String getContentID() {
		return "activity_02";
	}

}
