/*
 * Shows a cursor of recent phone calls or text messages as RecyclerView rows, each with a name or
 * number, time, type icon, avatar and review summary. getItemViewType picks messages or calls from
 * the cursor's columns, onCreateViewHolder wraps one row layout in the matching holder class, and
 * onBindViewHolderCursor fills the row by that class. Binding then asks SubjectMatterManager for
 * an aggregated review result for the row's number and restyles the row when it arrives, skipping
 * results whose number no longer matches the row's tag. The add-review button opens a choice
 * dialog that starts CategoryPickActivity.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ralvenia.spotlight.jalise.CategoryPickActivity;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.SubjectMatterActivity;
import com.ralvenia.spotlight.jalise.contacts.Contact;
import com.ralvenia.spotlight.jalise.fragments.dialog.CustomDialogFragment;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.recievers.ConnectivityReceiver;
import com.ralvenia.spotlight.jalise.ui.widget.StarRatingBar;
import com.ralvenia.spotlight.jalise.ui.widget.images.PCCImageView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.io.InputStream;
import java.util.Date;

public class RecentActivityAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {
	/**
	 * Looks up each row's child views once when the holder is created so binding can reuse them;
	 * the call and message holders add nothing and differ only in class, which binding tests to
	 * pick its branch.
	 */
	public static class BaseViewHolder extends RecyclerView.ViewHolder {
		public TextView             contactpicker_row_name;
		public TextView             contactpicker_row_status;
		public PCCImageView         contact_avatar;
		public ImageView            contactpicker_row_phone_type;
		public TextView             date_time;
		public StarRatingBar        summary_rating_bar;
		public TextView             num_reviews;
		public TextView             count;
		public ImageButton          contactpicker_row_action_addreview;
		public View                 contact_selector;
		public View                 overlay;

		public BaseViewHolder(final View view) {
			super(view);

			overlay                             = view.findViewById(R.id.dark_bg_overlay);
			contact_avatar                      = (PCCImageView) view.findViewById(R.id.contact_avatar);
			contactpicker_row_name              = (TextView)     view.findViewById(R.id.contact_name);
			contactpicker_row_phone_type        = (ImageView)    view.findViewById(R.id.call_type_icons);
			contactpicker_row_status            = (TextView)     view.findViewById(R.id.categories);
			contactpicker_row_action_addreview  = (ImageButton)  view.findViewById(R.id.btnAddReview);
			date_time                           = (TextView)     view.findViewById(R.id.date_time);
			contact_selector                    = view.findViewById(R.id.contact_selector);
			summary_rating_bar                  = (StarRatingBar)view.findViewById(R.id.rating_bar);
			num_reviews                         = (TextView)     view.findViewById(R.id.num_reviews);
		}
	}

	public static class CallViewHolder extends BaseViewHolder {
		public CallViewHolder(final View view) {
			super(view);
		}
	}

	public static class SMSViewHolder extends BaseViewHolder {
		public SMSViewHolder(final View view) {
			super(view);
		}
	}

	/**
	 * Activity used for content queries, colors, dialogs, system services and starting activities;
	 * set only by the two-argument constructor, and every bind reads it.
	 */
	FragmentActivity        parent;

	// Provide a suitable constructor (depends on the kind of dataset)
	public RecentActivityAdapter(final Cursor cursor) {
		super(cursor);
	}

	public RecentActivityAdapter(final FragmentActivity ctx, final Cursor cursor) {
		super(cursor);
		parent = ctx;
	}

	/**
	 * Looks up the legacy contacts provider's person id for a phone number through its phone
	 * filter URI, taking the first match; returns -1 when the query gives no cursor or no rows,
	 * and closes the cursor it opened.
	 */
	private long getContactIdFromNumber(final String contactNumber)
	{
		final String[] projection = new String[] { Contacts.Phones.PERSON_ID };

		// encode the phone number and build the filter URI
		final Uri contactUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(contactNumber));

		// query time
		final Cursor c = parent.getContentResolver().query(contactUri, projection, null, null, null);

		// -1 marks that no person was found; the message branch loads a photo only when the result
		// is above -1.
		long retval = -1;
		if (c != null) {
			if(c.moveToFirst()) {
				retval = c.getLong(c.getColumnIndex(Contacts.Phones.PERSON_ID));
			}
			c.close();
		}
		return retval;
	}

	/**
	 * The answer depends only on whether the cursor has a "person" column, not on the row, so
	 * every row of one cursor gets the same type: 0 when the column exists, 1 when getColumnIndex
	 * returns -1.
	 */
	@Override
	public int getItemViewType(final int position) {
		final Cursor cursor = getCursor();
		cursor.moveToPosition(position);
		final int idxSMSColIndex = cursor.getColumnIndex("person");
		return idxSMSColIndex > -1 ? 0 : 1;
	}


	@Override
	public void onBindViewHolderCursor(final RecyclerView.ViewHolder holder, final Cursor cursor) {
		final BaseViewHolder viewHolder = (BaseViewHolder)holder;
		String name     = null;
		Date   call_date= null;
		String number;


		// Call rows read the call log's cached name, date in milliseconds and number; message rows
		// read the "address", "date" and "person" columns instead.
		if (holder instanceof CallViewHolder) {
			name                = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
			call_date           = new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
			final String rawNumber= cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
			number              = CommonStuff.getProperFormattedTelephoneNumber(rawNumber);

			// Resets the stars to the neutral color and shows the overlay before the asynchronous
			// review result arrives, since a recycled holder may still carry the colors of its
			// previous row.
			final int star_color        = parent.getResources().getColor(R.color.play_fg_secondary);
			final int star_bg_color     = parent.getResources().getColor(R.color.play_fg_secondary_half_transparent);
			viewHolder.summary_rating_bar.setStarColor(star_color, star_bg_color);
			viewHolder.overlay.setVisibility(View.VISIBLE);
			// Cancels any Glide photo load still pending from this holder's previous row so it
			// cannot overwrite the default avatar set next.
			Glide.clear(viewHolder.contact_avatar);
			viewHolder.contact_avatar.setImageResource(R.drawable.avatar_contact);

			// With no cached name, as for an unknown caller, the formatted number stands in as the
			// displayed name.
			if (TextUtils.isEmpty(name)) {
				viewHolder.contactpicker_row_name.setText(number);
			}
			else {
				viewHolder.contactpicker_row_name.setText(name);
			}

			viewHolder.date_time.setText(CommonStuff.getTimeString(call_date));

			// Only incoming, outgoing and missed calls set an icon. Any other type clears it.
			switch (cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE))) {
				case CallLog.Calls.INCOMING_TYPE:
					viewHolder.contactpicker_row_phone_type.setImageResource(R.drawable.call_log_received);
					break;
				case CallLog.Calls.OUTGOING_TYPE:
					viewHolder.contactpicker_row_phone_type.setImageResource(R.drawable.call_log_dialed);
					break;
				case CallLog.Calls.MISSED_TYPE:
					viewHolder.contactpicker_row_phone_type.setImageResource(R.drawable.call_log_missed);
					break;
				default:
					viewHolder.contactpicker_row_phone_type.setImageDrawable(null);
					break;
			}
		} else  {
			final String rawNumber= cursor.getString(cursor.getColumnIndex("address"));
			call_date           = new Date(cursor.getLong(cursor.getColumnIndex("date")));
			name                = cursor.getString(cursor.getColumnIndex("person"));

			// Find contact name for the sender's number

			if (rawNumber != null) {
				// An exact match on the stored number; when no contact matches, name becomes empty
				// so the number is shown instead, replacing the message's "person" value. If the
				// query throws, the exception is logged and name keeps the "person" value.
				try {
					final Uri    uri        = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
					final String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };

					final String selection  = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";

					final Cursor people     = parent.getContentResolver().query(uri, projection, selection, new String[]{rawNumber}, null);
					if (people != null && people.moveToFirst()) {
						final int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
						name = people.getString(indexName);
					} else {
						name = "";
					}
					if (people != null) {
						people.close();
					}
				} catch (final Exception e) {
					Crashlytics.logException(e);
				}
			}

			// Every message row shows the same message icon, whatever the message direction.
			viewHolder.contactpicker_row_phone_type.setImageResource(R.drawable.ic_sms_blue);

			number = CommonStuff.getProperFormattedTelephoneNumber(rawNumber);

			// The photo comes from the legacy contacts provider, keyed by the person id found for
			// the raw sender address.
			final long contactId = getContactIdFromNumber(rawNumber);
			//add contact photo by number
			if (contactId > -1) {
				// A person without a photo, or any failure to open or decode it, falls back to the
				// default avatar.
				final Uri photoURI = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, contactId);
				try {
					final InputStream in = Contacts.People.openContactPhotoInputStream(parent.getContentResolver(), photoURI);
					final Bitmap bm = BitmapFactory.decodeStream(in);
					if (bm != null) {
						viewHolder.contact_avatar.setImageBitmap(bm);
					} else {
						viewHolder.contact_avatar.setImageResource(R.drawable.avatar_contact);
					}
					if (in != null) {
						in.close();
					}
				} catch (final Exception ex) {
					viewHolder.contact_avatar.setImageResource(R.drawable.avatar_contact);
				}
			} else {
				viewHolder.contact_avatar.setImageResource(R.drawable.avatar_contact);
			}

			viewHolder.overlay.setVisibility(View.VISIBLE);
			final int star_color        = parent.getResources().getColor(R.color.play_fg_secondary);
			final int star_bg_color     = parent.getResources().getColor(R.color.play_fg_secondary_half_transparent);
			viewHolder.summary_rating_bar.setStarColor(star_color, star_bg_color);

			// A message row with a contact shows "name (number)" and passes both parts to
			// setAndHighlight with the adapter's constraint; without a name only the number is
			// shown and highlighted.
			if (TextUtils.isEmpty(name)) {
				viewHolder.contactpicker_row_name.setText(number);
				setAndHighlight(viewHolder.contactpicker_row_name, number, (String) constraint);
			} else {
				viewHolder.contactpicker_row_name.setText(String.format("%s (%s)", name, number));
				setAndHighlight(viewHolder.contactpicker_row_name, name, (String) constraint);
				setAndHighlight(viewHolder.contactpicker_row_name, number, (String) constraint);
			}
		}

		// The Contact captured here is what the add-review button hands to CategoryPickActivity;
		// its name falls back to its number when no name was found.
		final Contact newcontact = new Contact();
		newcontact.setNumber(CommonStuff.getProperFormattedTelephoneNumber(number));
		if (TextUtils.isEmpty(name)) {
			newcontact.setName(newcontact.getNumber());
		} else {
			newcontact.setName(name);
		}

		viewHolder.date_time.setText(CommonStuff.getTimeString(call_date));
		viewHolder.contactpicker_row_status.setText("");

		// The selector stays unclickable until a review result with at least one rating arrives,
		// so a recycled row cannot open the previous row's subject.
		viewHolder.contact_selector.setClickable(false);

		viewHolder.contactpicker_row_action_addreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Checks connectivity first; without it only a toast is shown and no dialog opens.
				if (ConnectivityReceiver.hasGoodEnoughNetworkConnection()) {
					final FragmentManager fragmentManager = parent.getSupportFragmentManager();
					final CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance();

					final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
					final TelephonyManager manager = (TelephonyManager) parent.getSystemService(Context.TELEPHONY_SERVICE);
					// The SIM's country code, upper-cased, is the default region for parsing
					// numbers written without an international prefix; a number that fails to
					// parse gets the same toast as one that parses but is not valid.
					final String countryCode = manager.getSimCountryIso().toUpperCase();
					try {
						final Phonenumber.PhoneNumber pn = phoneUtil.parse(newcontact.getNumber(), countryCode);

						if (phoneUtil.isValidNumber(pn)) {
							dialogFragment.setItems(R.array.add_option_items);

							dialogFragment.setItemsListener(new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialogInterface, final int which) {
									final Intent intent =
											new Intent(parent, CategoryPickActivity.class);
									intent.putExtra("com.ralvenia.spotlight.jalise.intent.selectedContact", newcontact);

									// Choosing the first dialog item starts the pick screen with
									// start parameter 1, any other item with 2; the result comes
									// back to the activity under request code 9999.
									int typeofscreen = 2;
									switch (which) {
										case 0:
											typeofscreen = 1;
											//Suggest...
											break;

										default:
											break;
									}

									intent.putExtra("com.ralvenia.spotlight.jalise.intent.startParam", typeofscreen);
									parent.startActivityForResult(intent, 9999);
								}
							});

							dialogFragment.show(fragmentManager, "dialog");
						} else {
							Toast toast = Toast.makeText(view.getContext(), "The Contact does not have a valid phone number", Toast.LENGTH_LONG);
							toast.show();
						}
					} catch (final Exception e) {
						Toast toast = Toast.makeText(view.getContext(), "The Contact does not have a valid phone number", Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(view.getContext(), "Please ensure that your phone is connected to the internet before attempting to create a review.", Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});

		// The tag records which number this holder currently shows; the review callback compares
		// against it because the holder may have been recycled for another row before the result
		// returns.
		viewHolder.itemView.setTag(number);
		// Rows with an empty number get no review lookup and keep the defaults set above.
		if (!TextUtils.isEmpty(number)) {
			final String boundNumber = number;
			SubjectMatterManager.getInstance()
				.getAggregatedResultForNumber(number, new SubjectMatterManager.OnAggeragatedResultsReturnedListener() {
					@Override
					public void onAggeragatedResultsReturned(final SubjectMatterCategoryReviewSummary res) {
						if (!boundNumber.equals(viewHolder.itemView.getTag())) {
							return;
						}
						int star_color = parent.getResources().getColor(R.color.play_fg_secondary);
						int star_bg_color = parent.getResources().getColor(R.color.play_fg_secondary_half_transparent);
						// Stars take a color band by average rating: below 2 the first band, below
						// 3 the second, below 4 the third, below 5 the fourth, and 5 or more the
						// fifth, so 3.5 gets the third band. The overlay is hidden only when there
						// is at least one rating.
						if (res.getRatingCount() > 0) {
							if (res.getStarRating() < 2) {
								star_color          = parent.getResources().getColor(R.color.review_histogram_1_bar);
								star_bg_color       = parent.getResources().getColor(R.color.review_histogram_1_bar_half_transparent);
							}
							else if (res.getStarRating() < 3) {
								star_color          = parent.getResources().getColor(R.color.review_histogram_2_bar);
								star_bg_color       = parent.getResources().getColor(R.color.review_histogram_2_bar_half_transparent);
							}
							else if (res.getStarRating() < 4) {
								star_color          = parent.getResources().getColor(R.color.review_histogram_3_bar);
								star_bg_color       = parent.getResources().getColor(R.color.review_histogram_3_bar_half_transparent);
							}
							else if (res.getStarRating() < 5) {
								star_color          = parent.getResources().getColor(R.color.review_histogram_4_bar);
								star_bg_color       = parent.getResources().getColor(R.color.review_histogram_4_bar_half_transparent);
							}
							else {
								star_color          = parent.getResources().getColor(R.color.review_histogram_5_bar);
								star_bg_color       = parent.getResources().getColor(R.color.review_histogram_5_bar_half_transparent);
							}

							viewHolder.summary_rating_bar.setStarColor(star_color, star_bg_color);

							viewHolder.overlay.setVisibility(View.GONE);
						} else {
							viewHolder.summary_rating_bar.setStarColor(star_color, star_bg_color);

							viewHolder.overlay.setVisibility(View.VISIBLE);
						}

						// The rating and the count are written even when the count is zero.
						viewHolder.summary_rating_bar.setRating(res.getStarRating());
						viewHolder.num_reviews.setText(String.format("%d", res.getRatingCount()));

						// A photo path from the result replaces the avatar; if Glide fails to load
						// it the default avatar is restored, and returning false in both callbacks
						// lets Glide go on with its own handling.
						if (!TextUtils.isEmpty(res.getPhotopath())) {
							Glide.with(parent).load(res.getPhotopath()).listener(new RequestListener<String, GlideDrawable>() {
								@Override
								public boolean onException(final Exception e, final String model, final Target<GlideDrawable> target, final boolean isFirstResource) {
									//set the default image
									viewHolder.contact_avatar.setImageResource(R.drawable.avatar_contact);
									return false;
								}

								@Override
								public boolean onResourceReady(final GlideDrawable resource, final String model, final Target<GlideDrawable> target, final boolean isFromMemoryCache, final boolean isFirstResource) {
									return false;
								}
							}).into(viewHolder.contact_avatar);
						}

						viewHolder.contactpicker_row_status.setText(res.getTitle());
						// A subject matter name from the result replaces the contact name or
						// number shown in the row.
						if (!TextUtils.isEmpty(res.getSubjectmattername())) {
							viewHolder.contactpicker_row_name.setText(res.getSubjectmattername());
						}

						if (res.getRatingCount() > 0) {
							viewHolder.contact_selector.setClickable(true);
							viewHolder.contact_selector
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(final View view) {
										final Intent intent = new Intent(view.getContext(),
											SubjectMatterActivity.class);

										// Clicking opens the subject's page with a SubjectMatter
										// carrying only the name and unique id taken from the
										// summary.
										final SubjectMatter sm = new SubjectMatter();
										sm.setSubjectmattername(res.getSubjectmattername());
										sm.setUniqueID(res.getSubject_matter_uniqueid());
										intent.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (java.io.Serializable) sm);
										view.getContext().startActivity(intent);
									}
								});
						}
					}
				});
		}
	}

	/**
	 * Both view types inflate the same row layout; only the holder class differs, and binding
	 * branches on that class. The parameter parent here is the RecyclerView's container and
	 * shadows the activity field.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		BaseViewHolder vh = null;
		switch (viewType) {
			// Type 0 comes from getItemViewType for cursors that have the "person" column.
			case 0:
			{
				final View v = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.call_activity_row_item, parent, false);

				vh = new SMSViewHolder(v);
				break;
			}
			default:
			{
				final View v = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.call_activity_row_item, parent, false);

				vh = new CallViewHolder(v);
				break;
			}
		}
		return vh;
	}
}
