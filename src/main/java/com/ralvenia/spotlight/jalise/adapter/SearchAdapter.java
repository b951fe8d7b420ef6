/*
 * Drives one search result list from a single cursor whose rows come in five kinds: recent calls,
 * review snippets, contacts known to the app, device contacts without the app, and section titles.
 * getItemViewType picks each row's kind from the columns its cursor exposes. onCreateViewHolder
 * inflates the matching layout, and onBindViewHolderCursor dispatches on the holder class to one
 * load method per kind. All of them share the parent activity, which supplies the content
 * resolver, the Glide context and the activities started on click (most with request code 9999),
 * plus the inviteHandler built from it. Some lookups answer asynchronously and write back into the
 * holder after binding, so recycled holders are reset or checked before those writes land.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ralvenia.spotlight.jalise.CategoryPickActivity;
import com.ralvenia.spotlight.jalise.NewSubjectMatterActivity;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ReviewActivity;
import com.ralvenia.spotlight.jalise.ReviewerProfileActivity;
import com.ralvenia.spotlight.jalise.SubjectMatterActivity;
import com.ralvenia.spotlight.jalise.contacts.Contact;
import com.ralvenia.spotlight.jalise.contacts.InviteHandler;
import com.ralvenia.spotlight.jalise.contacts.PhoneContact;
import com.ralvenia.spotlight.jalise.database.PCCDbSource;
import com.ralvenia.spotlight.jalise.fragments.dialog.CustomDialogFragment;
import com.ralvenia.spotlight.jalise.managers.PCUserManager;
import com.ralvenia.spotlight.jalise.managers.ReviewManager;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.models.Review;
import com.ralvenia.spotlight.jalise.models.ReviewSnippet;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.recievers.ConnectivityReceiver;
import com.ralvenia.spotlight.jalise.ui.widget.ReviewerImageView;
import com.ralvenia.spotlight.jalise.ui.widget.StarRatingBar;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.Constants;
import com.ralvenia.spotlight.jalise.utils.ContactImageDownloader;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Date;

/**
 * Row kinds are told apart only by column names, so a cursor feeding this adapter must expose the
 * column set of exactly one kind for each row.
 */
public class SearchAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {




    /**
     * View types of the search rows.
     */
    public static final int LOADER_RECENT_ID = 30;
    public static final int LOADER_REVIEWS_ID = 31;
    public static final int LOADER_CONTACTS_WA_ID = 32;
    public static final int LOADER_CONTACTS_WOA_ID = 33;
    public static final int SECTION_HEADER = 34;

    /**
     * Host activity used for inflating rows, content queries, system services, Glide loads and
     * starting activities.
     */
    AppCompatActivity parent;

    /**
     * Receives the contact built in handleInvitations and runs the invite flow that fits that
     * contact's phone and email data.
     */
    InviteHandler inviteHandler;

    /**
     * Leaves parent and inviteHandler unset, and onCreateViewHolder and most bind paths read
     * parent.
     */
    public SearchAdapter (Cursor c){
        super(c);
    }

    /**
     * The InviteHandler is created here from the same activity, so both fields refer to one host.
     */
    public SearchAdapter(AppCompatActivity a, Cursor c) {
        super(c);
        parent = a;
        inviteHandler = new InviteHandler(parent);
    }

    /**
     * Moves the shared cursor to position and decides by probing columns in a fixed order, so the
     * first match wins. For example, a row whose cursor has "number" and also "uniqueID" counts as
     * a recent call (30), and a cursor with display_name and photo_thumb_uri but no "number" or
     * "uniqueID" gives 33.
     */
    @Override
    public int getItemViewType(int position) {

        Cursor cur = getCursor();
        // getColumnIndex is asked after the move, so a merged cursor reports the columns of the
        // part holding this row.
        cur.moveToPosition(position);
        int res = 0;
        int number_index = cur.getColumnIndex("number");
        int subject_index = cur.getColumnIndex("uniqueID");
        int contactpic_index = cur.getColumnIndex("photo_thumb_uri");
        int app_contactpic_index = cur.getColumnIndex(Constants.userIDColumn);
        // getColumnIndex returns -1 when the column is absent, so each test checks only that the
        // column exists, not its value.
        if (number_index > -1)
        {
            res = LOADER_RECENT_ID;
        }
        else if (subject_index > -1)
        {
            res = LOADER_REVIEWS_ID;
        }
        else if(contactpic_index > -1)
        {
            res = LOADER_CONTACTS_WOA_ID;
        }
        else if (app_contactpic_index > -1)
        {
            res = LOADER_CONTACTS_WA_ID;
        }
        else {
            // Rows exposing none of the four probe columns are treated as section titles.
            res = SECTION_HEADER;
        }
        return res;
    }

    /**
     * Dispatch depends on the holder's class rather than on getItemViewType; a holder that matches
     * no branch is left unbound.
     */
    @Override
    public void onBindViewHolderCursor(final RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        // A cursor already past its last row has no data to read, so binding is skipped entirely.
        if(!cursor.isAfterLast())
        {
            // The branches test distinct leaf classes, so a holder whose class shares a base with
            // another branch still lands in its own branch.
            if (viewHolder instanceof OurContactsViewHolder) {
                loadOurContactViewHolder(viewHolder, cursor);
            } else if (viewHolder instanceof SearchReviewsSnippetViewHolder) {
                loadOurReviewSnippetViewHolder(viewHolder, cursor);
            } else if (viewHolder instanceof WOAContactsViewHolder) {
                loadWOAContactViewHolder(viewHolder, cursor);
            } else if (viewHolder instanceof RecentCallViewHolder) {
                loadOurRecentCallViewHolder(viewHolder, cursor);
            } else if (viewHolder instanceof SectionLabelViewHolder) {
                loadSectionLabelViewHolder(viewHolder, cursor);
            }

        }
    }

    /**
     * Section rows read only the section_title column; the cursor must hold it on this row.
     */
    private void loadSectionLabelViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        final SectionLabelViewHolder holder = (SectionLabelViewHolder) viewHolder;

        // A missing column gives -1, and getString(-1) on the cursor fails rather than returning
        // an empty title.
        int title_index = cursor.getColumnIndex("section_title");
        String title = cursor.getString(title_index);
        holder.title.setText(title);
    }

    /**
     * Resolves a phone number to a contact id by querying the phone filter URI and taking the
     * first matching row; it returns -1 when the cursor is null or empty.
     */
    private long getContactIdFromNumber(String contactNumber)
    {
        String[] projection = new String[] {
                ContactsContract.Contacts._ID};

        // Uri.encode escapes characters such as "+" and spaces so the number survives as one path
        // segment of the filter URI.
        Uri contactUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(contactNumber));

        Cursor c = parent.getContentResolver().query(contactUri, projection, null, null, null);
        // The -1 default survives when no contact matches, and the caller still builds a photo URI
        // from it.
        long retval = -1;
        if (c != null) {
            if (c.moveToFirst()) {
                retval = c.getLong(c.getColumnIndex(ContactsContract.Contacts._ID));
            }
            c.close();
        }
        return retval;
    }

    /**
     * Binds one call log row: name or number, number type, call time, direction icon, avatar and a
     * click that starts a review, then asks SubjectMatterManager for a server-side summary that
     * may replace the avatar and name.
     */
    private void loadOurRecentCallViewHolder(RecyclerView.ViewHolder viewHolder, final Cursor cursor) {
        final RecentCallViewHolder holder = (RecentCallViewHolder) viewHolder;
        String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
        String numberType = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
        final Date call_date = new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));
        String rawNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
        // This lookup and the photo read below run on the calling thread during binding.
        long contactId = getContactIdFromNumber(rawNumber);
        // For an unmatched number the id is -1; if that URI cannot be opened, the catch below
        // shows the default avatar.
        final Uri photoURI = ContentUris.withAppendedId(
                Contacts.People.CONTENT_URI,
                contactId);
        final String number = CommonStuff.getProperFormattedTelephoneNumber(rawNumber);
        // Cancels any Glide load still aimed at this recycled avatar so an image requested for an
        // earlier row cannot arrive later.
        Glide.clear(holder.contact_avatar);
        // Records which number this holder now shows; the asynchronous summary callback compares
        // against it to drop results meant for an earlier binding.
        holder.boundNumber = number;
        // Calls with no cached name show the formatted number as the title, highlighted against
        // the current constraint.
        if(TextUtils.isEmpty(name))
        {
            holder.contactpicker_row_name.setText(number);
            setAndHighlight(holder.contactpicker_row_name, number, (String) constraint);
        }
        else
        {
            holder.contactpicker_row_name.setText(String.format("%s", name));
            setAndHighlight(holder.contactpicker_row_name, name, (String) constraint);
        }


        // The number line is highlighted in every case, including when it also serves as the
        // title.
        setAndHighlight(holder.contact_phone_number, number, (String) constraint);

        // Contact carries the name, formatted number, type label and, when readable, the photo URI
        // to CategoryPickActivity on click.
        final Contact contact = new Contact();
        contact.setName(name);
        contact.setNumber(number);
        // Only the cached codes "1", "2" and "3" get their own labels. Any other code, and an
        // empty value, become "Other".
        if (!TextUtils.isEmpty(numberType)) {
            switch (numberType) {
                case "3":
                    numberType = "Work";
                    break;
                case "1":
                    numberType = "Home";
                    break;
                case "2":
                    numberType = "Mobile";
                    break;
                default:
                    numberType = "Other";
                    break;
            }
        }
        else
        {
            numberType ="Other";
        }

        contact.setType(numberType);


        // The stream is opened and decoded synchronously; any failure, not only a missing file,
        // falls back to the default avatar.
        InputStream is = null;
        try {
            is = parent.getContentResolver().openInputStream(photoURI);
            Bitmap bm = BitmapFactory.decodeStream(is);
            holder.contact_avatar.setImageBitmap(bm);
            // The photo URI is attached to the contact only when the stream opened without an
            // exception.
            contact.setImageURI(photoURI);
        } catch (Exception e1) {
            // The contact keeps no image URI on this path.
            holder.contact_avatar.setImageResource(R.drawable.avatar_contact);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    // ignored on close
                }
            }
        }

        holder.date_time.setText(CommonStuff.getTimeString(call_date));
        // Only incoming, outgoing and missed types set an icon; for any other call type the switch
        // leaves the icon unchanged.
        switch (cursor.getInt(cursor
                .getColumnIndex(android.provider.CallLog.Calls.TYPE))) {

            case android.provider.CallLog.Calls.INCOMING_TYPE:
                holder.contactpicker_row_phone_type.setImageResource(R.drawable.call_log_received);
                break;
            case android.provider.CallLog.Calls.OUTGOING_TYPE:
                holder.contactpicker_row_phone_type.setImageResource(R.drawable.call_log_dialed);
                break;

            case android.provider.CallLog.Calls.MISSED_TYPE:
                holder.contactpicker_row_phone_type.setImageResource(R.drawable.call_log_missed);
                break;
        }



        // Validates the number before starting a review, and shows a toast instead when the number
        // is invalid or the network is not good enough.
        holder.callpicker_row_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber pn;
                TelephonyManager tm = (TelephonyManager) parent.getSystemService(Context.TELEPHONY_SERVICE);
                // The SIM's country code, uppercased, is the default region for numbers written
                // without a country prefix. For example, with a SIM from the US a local ten-digit
                // number parses as a US number.
                String countryCode = tm.getSimCountryIso().toUpperCase();
                try {
                    // If the region is empty or unknown and the number has no "+" prefix, parse
                    // throws NumberParseException and the catch shows the invalid number toast.
                    pn = phoneUtil.parse(number,countryCode);
                    if(phoneUtil.isValidNumber(pn))
                    {
                        // The network check runs only after the number is valid, so an invalid
                        // number reports that problem even when offline.
                        if(ConnectivityReceiver.hasGoodEnoughNetworkConnection() )
                        {
                            Intent i = parent.getIntent();
                            // Passes the host activity's own startParam through to the next
                            // screen, using 2 when the host was started without it.
                            int typeofscreen = i.getIntExtra("com.ralvenia.spotlight.jalise.intent.startParam", 2);
                            Intent next = new Intent(parent, CategoryPickActivity.class);

                            next.putExtra("com.ralvenia.spotlight.jalise.intent.selectedContact", contact);
                            next.putExtra("com.ralvenia.spotlight.jalise.intent.startParam", typeofscreen);
                            // Results come back to the host activity's onActivityResult under
                            // request code 9999.
                            parent.startActivityForResult(next, 9999);
                        }
                        else
                        {
                            Toast.makeText(view.getContext(), "Please ensure that your phone is connected to the internet before attempting to create a review.", Toast.LENGTH_LONG).show();
                        }
                    } else
                    {
                        Toast.makeText(view.getContext(),
                                "The Contact does not have a valid phone number", Toast.LENGTH_LONG).show();

                    }
                } catch (NumberParseException e) {
                    Toast.makeText(view.getContext(),
                            "The Contact does not have a valid phone number", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        // Runs on every bind, and the listener captures the final number and holder fields for use
        // when the answer arrives.
        SubjectMatterManager.getInstance().getAggregatedResultForNumber(number, new SubjectMatterManager.OnAggeragatedResultsReturnedListener() {
            @Override
            public void onAggeragatedResultsReturned(SubjectMatterCategoryReviewSummary res) {
                // A recycled holder now bound to another number ignores the stale answer. For
                // example, a holder bound to A and then rebound to B has boundNumber B when A's
                // result arrives, so equals(A, B) is false and the result is dropped.
                if (!TextUtils.equals(number, holder.boundNumber)) return;
                if(!TextUtils.isEmpty(res.getPhotopath()))
                {
                    // A remote photo, when present, replaces the locally decoded contact bitmap.
                    Glide.with(parent).load(res.getPhotopath())
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    holder.contact_avatar.setImageResource(R.drawable.avatar_contact);
                                    // Returning false in either callback leaves Glide's default
                                    // handling in place; the failure callback only resets the view
                                    // to the default avatar first.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .into(holder.contact_avatar);
                }

                // A non-empty subject matter name overrides the call log name, and it is set
                // without highlighting.
                if(!TextUtils.isEmpty(res.getSubjectmattername())) {
                    holder.contactpicker_row_name.setText(res.getSubjectmattername());
                }
            }
        });

    }

    /**
     * Binds a review snippet row built from the current cursor row and wires three click targets:
     * the review text, the reviewer header and the subject block.
     */
    private void loadOurReviewSnippetViewHolder(RecyclerView.ViewHolder viewHolder, Cursor cursor) {
        final SearchReviewsSnippetViewHolder holder = (SearchReviewsSnippetViewHolder) viewHolder;
        // When fromCursor yields null, nothing below runs and the recycled holder keeps whatever
        // it showed before.
        final ReviewSnippet review = ReviewSnippet.fromCursor(cursor);

        // Each of the two counters is hidden at zero and made visible otherwise, so a recycled
        // holder never keeps an old counter's visibility.
        if (review != null) {
            int lsize = review.likecount;
            int csize = review.commentcount;
            // For example, 0 likes with 3 comments hides like_count and shows comment_count as
            // "3".
            if (lsize == 0) {
                holder.like_count.setVisibility(View.GONE);
            } else {
                holder.like_count.setVisibility(View.VISIBLE);
                holder.like_count.setText(String.format("%s", review.likecount));
            }

            if (csize == 0) {
                holder.comment_count.setVisibility(View.GONE);
            } else {
                holder.comment_count.setVisibility(View.VISIBLE);
                holder.comment_count.setText(String.format("%s", review.commentcount));
            }


            holder.rating_subtext.setText(review.reviewtext);
            holder.reviewer_header_subtitle.setText(review.reviewCategoriesNames);
            holder.unsub_phonenumber.setText(review.subject_matter_numbers);
            holder.unsub_header_title.setText(review.subject_matter_name);
            holder.unsub_time_since_post.setText(CommonStuff.getTimeString(review.creationDate));
            holder.rating_bar.setRating(review.stars);
            holder.reviewer_header_photo.setText(review.distance_to_current_user);
            holder.reviewer_header_title.setText(review.created_by_user_name);
            // The reviewer avatar is fetched asynchronously from its URL into the same view that
            // received the distance text.
            new ContactImageDownloader(holder.reviewer_header_photo).execute(review.created_by_user_avatar);

            holder.rating_subtext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(parent, ReviewActivity.class);
                    // The review is looked up in the manager's cache by uniqueID at click time,
                    // not at bind time.
                    Review full_review = ReviewManager.getInstance().getFromCache(review.uniqueID);
                    intent.putExtra("com.ralvenia.spotlight.jalise.intent.clickedReview", full_review);
                    parent.startActivity(intent);
                }
            });

            holder.reviewer_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reviewer profile opens only when the buddy cache answers through the
                    // listener, so the screen may start after the click returns.
                    PCUserManager.getInstance().getBuddyCache(review.created_by_user_id, new PCUserManager.OnUserFoundListener() {
                        @Override
                        public void onUserFound(User u) {
                            Intent intent = new Intent(parent, ReviewerProfileActivity.class);
                            intent.putExtra("com.ralvenia.spotlight.jalise.intent.user", (Serializable) u);
                            parent.startActivity(intent);
                        }
                    });
                }
            });

            holder.unsub_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subject matter id is resolved through the manager's cache when clicked.
                    SubjectMatterManager.getInstance().getFromCache(review.subject_matter_id, new SubjectMatterManager.OnSubjectMatterLoadedListener() {
                        @Override
                        public void onSubjectMattersLoaded(SubjectMatter mattersLoaded) {
                            // A null result means the subject matter was not found, so the click
                            // does nothing.
                            if (mattersLoaded == null) {
                                return;
                            }
                            Intent intent = new Intent(parent, NewSubjectMatterActivity.class);
                            intent.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (Serializable) mattersLoaded);
                            parent.startActivity(intent);
                        }
                    });
                }
            });
        }

    }


    /**
     * Binds a contact row from display_name and the phone column, then upgrades it with a local
     * user and a subject matter found by number; which of the two exist decides the click action.
     */
    private void loadOurContactViewHolder(RecyclerView.ViewHolder viewHolder, final Cursor cursor) {
        final OurContactsViewHolder viewHolderWA = (OurContactsViewHolder) viewHolder;

        int display_name_index = cursor.getColumnIndex("display_name");

        String subjectMatterName = cursor.getString(display_name_index);
        int phone_index = cursor.getColumnIndex(Constants.phoneColumn);

        final String phonenumber = cursor.getString(phone_index);

        viewHolderWA.contactpicker_row_name.setText(subjectMatterName);
        viewHolderWA.contactpicker_row_status.setText(phonenumber);
        // Each step here resets state a recycled holder may carry: no click listener, type icon
        // shown, pending Glide load cancelled and default avatar.
        viewHolderWA.contactpicker_row_content.setOnClickListener(null);
        viewHolderWA.contactpicker_row_phone_type.setVisibility(View.VISIBLE);
        Glide.clear(viewHolderWA.contactpicker_row_photo);
        viewHolderWA.contactpicker_row_photo.setImageResource(R.drawable.avatar_contact);
        // Without a phone number no lookups run, and the row keeps the plain name, empty status
        // and no click action.
        if(!TextUtils.isEmpty(phonenumber))
        {
            PCCDbSource dbSource = PCCDbSource.getInstance();
            // A user found in the local database supplies the name, avatar and highlighted mobile
            // number, and hides the phone type icon.
            final User user = dbSource.getUserByNumber(phonenumber);
            if(user != null)
            {
                viewHolderWA.contactpicker_row_name.setText(user.getName());
                viewHolderWA.contactpicker_row_phone_type.setVisibility(View.GONE);

                if(!TextUtils.isEmpty(user.avatarURL))
                {
                    Glide.with(parent).load(user.avatarURL).into(viewHolderWA.contactpicker_row_photo);
                }
                else {
                    viewHolderWA.contactpicker_row_photo.setImageResource(R.drawable.avatar_contact);
                }
                viewHolderWA.contactpicker_row_status.setText(user.getMobileNo());
                setAndHighlight(viewHolderWA.contactpicker_row_status, user.getMobileNo(), (String) constraint);
                setAndHighlight(viewHolderWA.contactpicker_row_name, user.getName(), (String) constraint);
            }

            // Subject matter values are applied after the user's, so when both exist the row shows
            // the subject matter's name, photo and numbers.
            final SubjectMatter subject_matter = SubjectMatterManager.getInstance().getByPhoneNumber(parent, phonenumber);
            if(subject_matter != null) {
                viewHolderWA.contactpicker_row_name.setText(subject_matter.getSubjectmattername());
                viewHolderWA.contactpicker_row_phone_type.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(subject_matter.getPhotopath())){
                    Glide.with(parent).load(subject_matter.getPhotopath()).into(viewHolderWA.contactpicker_row_photo);
                }
                else {
                    viewHolderWA.contactpicker_row_photo.setImageResource(R.drawable.avatar_contact);
                }
                viewHolderWA.contactpicker_row_status.setText(subject_matter.getPhoneNumbers());
                viewHolderWA.contactpicker_row_content.setClickable(true);
            }

            // With both found, a click opens a two-item dialog. With only one, the click opens
            // that screen directly, and with neither the listener stays null from the reset above.
            if(user != null && subject_matter != null)
            {
                viewHolderWA.contactpicker_row_content.setClickable(true);
                viewHolderWA.contactpicker_row_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentManager fragmentManager = parent.getSupportFragmentManager();
                        CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance();
                        dialogFragment.setItems(R.array.view_contact_option_items);
                        dialogFragment.setItemsListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Item 0 opens the reviewer profile and item 1 opens the subject
                                // matter screen; any other index does nothing.
                                switch (i) {
                                    case 0: {
                                        Intent intent = new Intent(parent, ReviewerProfileActivity.class);
                                        intent.putExtra("com.ralvenia.spotlight.jalise.intent.user", (Serializable) user);
                                        parent.startActivityForResult(intent, 9999);
                                        break;
                                    }
                                    case 1: {
                                        Intent sub = new Intent(parent, SubjectMatterActivity.class);
                                        sub.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (Serializable) subject_matter);
                                        parent.startActivityForResult(sub, 9999);
                                        break;
                                    }
                                }
                            }
                        });
                        dialogFragment.show(fragmentManager, "dialog");
                    }
                });
            }
            else if(subject_matter != null)
            {

               // Only a subject matter is known here, so the click opens its screen directly with
               // request code 9999.
               viewHolderWA.contactpicker_row_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent sub = new Intent(parent, SubjectMatterActivity.class);
                        sub.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (Serializable) subject_matter);
                        parent.startActivityForResult(sub, 9999);
                    }
                });
            }
            else if(user != null)
            {
                // Only an app user is known here, so the click opens the reviewer profile
                // directly.
                viewHolderWA.contactpicker_row_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(parent, ReviewerProfileActivity.class);
                        intent.putExtra("com.ralvenia.spotlight.jalise.intent.user", (Serializable) user);
                        parent.startActivityForResult(intent, 9999);
                    }
                });
            }
        }
    }

    /**
     * Binds a device contact that has no app account: name, thumbnail and an invite button that
     * works from the contact id.
     */
    private void loadWOAContactViewHolder(RecyclerView.ViewHolder viewHolder, final Cursor cursor) {
        final WOAContactsViewHolder holder = (WOAContactsViewHolder) viewHolder;

        int display_name_index = cursor.getColumnIndex("display_name");
        int photo_uri_index = cursor.getColumnIndex("photo_thumb_uri");

        String name = cursor.getString(display_name_index);
        holder.no_app_contact_name.setText(name);
        String uri = cursor.getString(photo_uri_index);

        try {
            // Returns null both when the thumbnail is missing and when it cannot be decoded, and
            // both cases show the default avatar.
            Bitmap contactBitmap = loadContactPhotoThumbnail(uri);

            if(contactBitmap != null) {
                holder.no_app_contact_row_photo.setImageBitmap(contactBitmap);
            }
            else
            {
                holder.no_app_contact_row_photo.setImageResource(R.drawable.avatar_contact);

            }

        } catch (Exception e1) {
            holder.no_app_contact_row_photo.setImageResource(R.drawable.avatar_contact);
        }
        // Read the id while the cursor is still on this row; it moves on before a click
        final String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        holder.no_app_contact_invite_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleInvitations(contactId);
            }
        });

        // The details line is always blanked so a recycled holder shows no text left from an
        // earlier row.
        holder.no_app_contact_details.setText("");
    }

    /**
     * The parameter named parent shadows the activity field, so layouts are inflated with
     * this.parent as the context and the RecyclerView as the unattached root.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case SearchAdapter.LOADER_RECENT_ID:
                View v_recent = LayoutInflater.from(this.parent).inflate(R.layout.call_activity_row_item_pickup, parent, false);
                holder = new RecentCallViewHolder(v_recent);
                break;
            case SearchAdapter.LOADER_REVIEWS_ID:
                View v_snippet = LayoutInflater.from(this.parent).inflate(R.layout.search_review_row, parent, false);
                holder = new SearchReviewsSnippetViewHolder(v_snippet);
                break;
            case SearchAdapter.LOADER_CONTACTS_WA_ID:
                View v_contact_wa = LayoutInflater.from(this.parent).inflate(R.layout.contact_picker_row, parent, false);
                holder = new OurContactsViewHolder(v_contact_wa);
                break;
            case SearchAdapter.LOADER_CONTACTS_WOA_ID:
                View v_contact_woa = LayoutInflater.from(this.parent).inflate(R.layout.contact_without_app_row, parent, false);
                holder = new WOAContactsViewHolder(v_contact_woa);
                break;
            // The default label sits before SECTION_HEADER, so any unknown view type falls through
            // to a section title row.
            default:
            case SearchAdapter.SECTION_HEADER:
                View v_section_head = LayoutInflater.from(this.parent).inflate(R.layout.search_section, parent, false);
                holder = new SectionLabelViewHolder(v_section_head);
                break;
        }
      return holder;
    }

    // Loads a contact thumbnail; returns null when it cannot be read.
    private Bitmap loadContactPhotoThumbnail(String photoData) {
            // Exceptions other than FileNotFoundException are not caught here and reach the
            // caller, which shows the default avatar.
            Bitmap bitmap = null;
            AssetFileDescriptor afd = null;
            final ContentResolver resolver = parent.getContentResolver();
            try
            {
                Uri thumbUri;
                // From API 11 the stored value is already a thumbnail URI string; before that it
                // is a contact id, joined to the contacts URI and its photo directory.
                if (Build.VERSION.SDK_INT >= 11)
                {
                    thumbUri =  Uri.parse(photoData);
                }
                else
                {
                    // For example, id "42" becomes the contacts content URI with "/42" appended,
                    // then "/photo".
                    final Uri contactPhotoUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photoData);
                    thumbUri = Uri.withAppendedPath(contactPhotoUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                }

                // openAssetFileDescriptor throws FileNotFoundException when there is no photo,
                // which the catch turns into a null bitmap.
                afd = resolver.openAssetFileDescriptor(thumbUri, "r");
                // A null descriptor skips decoding and leaves the result null.
                FileDescriptor fileDescriptor = afd != null ? afd.getFileDescriptor() : null;

                if (fileDescriptor != null)
                {
                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, null);
                }

            }
            catch (FileNotFoundException e)
            {
                // no photo: fall through and return null
            }
            finally
            {
                try
                {
                    if (afd != null)
                    {
                        afd.close();
                    }
                }
                catch (IOException e)
                {
                    // ignored on close
                }
            }

            // The descriptor is closed in finally before returning, whether decoding happened or
            // not.
            return bitmap;
        }



    /**
     * Reuses the base holder's views, which the recent call binding fills: avatar, name, number,
     * type icon, time, row content and boundNumber.
     */
    public static class RecentCallViewHolder extends RecentActivityForPickupAdapter.ViewHolder {
        public RecentCallViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Holds the review snippet views; several field names differ from their view ids, as noted
     * below.
     */
    public static class SearchReviewsSnippetViewHolder extends RecyclerView.ViewHolder {
        public TextView unsub_header_title, unsub_time_since_post, unsub_phonenumber, rating_subtext,
                reviewer_header_title, reviewer_header_subtitle;

        public StarRatingBar rating_bar;

        public ReviewerImageView reviewer_header_photo;
        public TextView like_count;
        public TextView comment_count;
        public View unsub_container, reviewer_parent;

        public SearchReviewsSnippetViewHolder(View v) {
            super(v);
            unsub_header_title = (TextView) v.findViewById(R.id.unsub_header_title);
            unsub_time_since_post = (TextView) v.findViewById(R.id.unsub_time_since_post);
            // The phone number text goes into the view with id unsub_header_subtitle.
            unsub_phonenumber = (TextView) v.findViewById(R.id.unsub_header_subtitle);
            rating_subtext = (TextView) v.findViewById(R.id.rating_subtext);
            reviewer_header_photo = (ReviewerImageView) v.findViewById(R.id.reviewer_header_photo);
            reviewer_header_title = (TextView) v.findViewById(R.id.reviewer_header_title);
            reviewer_header_subtitle = (TextView) v.findViewById(R.id.reviewer_header_subtitle);
            rating_bar = (StarRatingBar) v.findViewById(R.id.rating_bar);
            like_count = (TextView) v.findViewById(R.id.like_count);
            comment_count = (TextView) v.findViewById(R.id.comment_count);
            unsub_container = v.findViewById(R.id.unsub_container);
            // The reviewer click target is the view with id reviewer_container.
            reviewer_parent = v.findViewById(R.id.reviewer_container);
        }
    }


    /**
     * Reuses the base holder's views for contacts without an account: name, photo, details and
     * invite button.
     */
    public static class WOAContactsViewHolder extends OurContactsAdapter.ViewHolderContactsWOA {

        public WOAContactsViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Reuses the base holder's views for contacts with app data: name, status, photo, phone type
     * icon and clickable content.
     */
    public static class OurContactsViewHolder extends OurContactsAdapter.ViewHolderWA {

        public OurContactsViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Shares the recent-call base holder but is a separate class, so onBindViewHolderCursor can
     * tell section titles apart from call rows.
     */
    public static class SectionLabelViewHolder extends RecentActivityForPickupAdapter.ViewHolder {
        public TextView title;

        public SectionLabelViewHolder(View v) {
            super(v);
            title = (TextView)v.findViewById(R.id.title);
        }
    }

    /**
     * Builds a PhoneContact from the id and lets the first matching case decide the invite flow:
     * having both phones and emails wins, then the email count, then the phone count.
     */
    private void handleInvitations(String contactId) {
        final PhoneContact contact = new PhoneContact(parent, contactId);

        // For example, 1 phone and 1 email goes to the email-and-phone handler, and 0 phones with
        // 2 emails goes to the many-emails handler.
        if (contact.getPhoneNumbers().length() > 0 && contact.getEmailAddresses().length() > 0) {
            inviteHandler.handleContactWithEmailAndPhone(contact);
        } else if (contact.getEmailAddresses().length() == 1) {
            inviteHandler.handleContactWithOneEmailAddress(contact);
        } else if (contact.getEmailAddresses().length() > 1) {
            inviteHandler.handleContactWithManyEmailAdresses(contact);
        } else if (contact.getPhoneNumbers().length() == 1) {
            inviteHandler.handleContactWithOnePhoneNumber(contact);
        } else if (contact.getPhoneNumbers().length() > 1) {
            inviteHandler.handleContactWithManyPhoneNumbers(contact);
        } else {
            // Reached only when the contact has neither a phone number nor an email address.
            inviteHandler.handleContactWithNoInfo(contact, "no_contaction_info_available");
        }
    }
}
