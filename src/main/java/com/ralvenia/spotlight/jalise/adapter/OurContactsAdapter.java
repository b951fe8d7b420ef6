/*
 * Binds a cursor of phone contacts into four RecyclerView row kinds: a social invite header at
 * position 0, rows linked to app users or subject matters, plain contacts with an invite button,
 * and section labels. getItemViewType moves the shared cursor to each row and picks the kind by
 * which columns the cursor reports there. onCreateViewHolder inflates the matching layout and
 * onBindViewHolderCursor fills it. App-user rows first show cursor values, then PCUserManager and
 * SubjectMatterManager callbacks replace the text, photo, tag and click listener. Invite taps
 * build a PhoneContact from the row's contact id and pass it to InviteHandler by its counts of
 * phone numbers and e-mail addresses.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.ReviewerProfileActivity;
import com.ralvenia.spotlight.jalise.SubjectMatterActivity;
import com.ralvenia.spotlight.jalise.contacts.InviteHandler;
import com.ralvenia.spotlight.jalise.contacts.PhoneContact;
import com.ralvenia.spotlight.jalise.fragments.dialog.CustomDialogFragment;
import com.ralvenia.spotlight.jalise.managers.PCUserManager;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.ralvenia.spotlight.jalise.models.User;
import com.ralvenia.spotlight.jalise.ui.views.CircularImageView;
import com.ralvenia.spotlight.jalise.utils.Constants;
import com.ralvenia.spotlight.jalise.utils.ContactImageDownloader;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// This Adapter shows the phone's contacts sorted into these row types:
//// 1- users in your contacts with our app
/////2- users in your contacts who do not have our app
/////3- social media invite header (always the first row)
/////4- section labels
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


public class OurContactsAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {


    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * CONTACTS_WITHOUT_APP has no case of its own and is served by the default branch, so any
     * unknown code also gets the no-app row.
     */
    private final int SOCIAL_INVITE_HEADER = 0;
    private final int USERS_WITH_APP = 1;
    private final int CONTACTS_WITHOUT_APP = 2;
    private final int SECTION_LABEL = 3;


    /**
     * Activity used as the inflation context, the content resolver, the fragment manager and the
     * launcher for every intent here; it is only set by the two-argument constructor.
     */
    AppCompatActivity parent;
    /**
     * One handler shared by every invite button and the social header; like parent, it stays null
     * with the cursor-only constructor.
     */
    InviteHandler inviteHandler;


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor for the adapter with reference to the cursor only.
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public OurContactsAdapter(Cursor cursor) {
        // Leaves parent and inviteHandler null, so rows can be created and clicked only after they
        // are set, since onCreateViewHolder inflates with parent.
        super(cursor);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor for the adapter with reference to the cursor and activity .
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public OurContactsAdapter(AppCompatActivity ctx, Cursor cursor) {

        super(cursor);
        parent = ctx;
        // Built once from the activity so every row's invite flow reuses the same handler.
        inviteHandler = new InviteHandler(parent);

    }


////////////////////////////////////////////////////////////////////////////////////////////////////
//  view holder for users who already use our app .
////////////////////////////////////////////////////////////////////////////////////////////////////

    public static class ViewHolderWA extends RecyclerView.ViewHolder {
        public CircularImageView contactpicker_row_photo;
        public TextView contactpicker_row_name;
        public TextView contactpicker_row_phone_type;
        public TextView contactpicker_row_status;
        public View contactpicker_row_content;

        ///////////////////////////find item layout view by  id
        public ViewHolderWA(View itemView) {
            super(itemView);
            contactpicker_row_photo = (CircularImageView) itemView.findViewById(R.id.contactpicker_row_photo);
            contactpicker_row_name = (TextView) itemView.findViewById(R.id.contactpicker_row_name);
            contactpicker_row_phone_type = (TextView) itemView.findViewById(R.id.contactpicker_row_phone_type);
            contactpicker_row_status = (TextView) itemView.findViewById(R.id.contactpicker_row_status);
            // The clickable area whose tag holds what a tap opens: a User, a SubjectMatter, or an
            // Object[] pair of both.
            contactpicker_row_content = itemView.findViewById(R.id.contactpicker_row_content);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    ////// Bind the data  with the Holder
    ////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onBindViewHolderCursor(final RecyclerView.ViewHolder holder, final Cursor cursor) {

        // A cursor already past its last row has nothing to bind, so the holder is left as it is.
        if (cursor.isAfterLast()) {
            return;
        }

        // The holder class was chosen by onCreateViewHolder from getItemViewType, so instanceof
        // picks the matching fill logic.
        if (holder instanceof ViewHolderWA) {

                ///////////////////////////////////////////////////////////
                // Cast the holder and fill it with the row's data; the click
                // listeners are bound once the user / subject matter is loaded.
                ////////////////////////////////////////////////////////////

                final ViewHolderWA viewHolderWA = (ViewHolderWA) holder;
                String subjectMatterName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String phonenumber = cursor.getString(cursor.getColumnIndex(Constants.phoneColumn));
                final String subjectmatterID = cursor.getString(cursor.getColumnIndex(Constants.subjectmatterIDColumn));
                final String userid = cursor.getString(cursor.getColumnIndex(Constants.userIDColumn));
                cursor.getString(cursor.getColumnIndex(Constants.PhotoUrlColumn));

                ////////////////////////////////////////////////////////////////////////////////////////////
                // default values from the cursor until the cached user / subject matter is loaded
                //////////////////////////////////////////////////////////////////////////////////////////////////
                viewHolderWA.contactpicker_row_name.setText(subjectMatterName);
                // Until a cached user replaces it, the status line shows the raw phone number from
                // the cursor.
                viewHolderWA.contactpicker_row_status.setText(phonenumber);
                viewHolderWA.contactpicker_row_photo.setImageResource(R.drawable.avatar_contact);
                // Holders are recycled, so the previous contact's tag and listener are cleared;
                // otherwise a tap before the lookups finish, or after they find nothing, would
                // open the earlier contact.
                viewHolderWA.contactpicker_row_content.setTag(null);
                viewHolderWA.contactpicker_row_content.setOnClickListener(null);


                // With both ids the user lookup runs first and the subject matter lookup is nested
                // inside it; with only one id only that lookup runs; with neither the row keeps
                // the cursor defaults and has no click action.
                if (!TextUtils.isEmpty(subjectmatterID) && !TextUtils.isEmpty(userid)) {
                    // The callback writes into the captured viewHolderWA, not into a position, so
                    // it fills whatever row that holder shows when it runs.
                    PCUserManager.getInstance().getBuddyCache(userid, new PCUserManager.OnUserFoundListener() {
                        @Override
                        public void onUserFound(User user) {
                            // Set the user's fields on the view
                            final User this_user = user;
                            // A null user leaves the cursor name and number in place, but the
                            // subject matter lookup below still runs.
                            if (this_user != null) {
                                viewHolderWA.contactpicker_row_name.setText(this_user.getName());
                                viewHolderWA.contactpicker_row_phone_type.setVisibility(View.GONE);
                                if (!TextUtils.isEmpty(this_user.avatarURL)) {
                                    // Without an avatar URL the default avatar set above stays.
                                    new ContactImageDownloader(viewHolderWA.contactpicker_row_photo).execute(this_user.avatarURL);
                                }
                                viewHolderWA.contactpicker_row_status.setText(this_user.getMobileNo());


                                // Set on the contact object on the view object
                                viewHolderWA.contactpicker_row_content.setTag(this_user);

                                // Highlight the search constraint within the contact's number and name.

                                setAndHighlight(viewHolderWA.contactpicker_row_status, this_user.getMobileNo(), (String) constraint);
                                // constraint is inherited and cast to String, so it must hold a
                                // String or null; otherwise the cast throws ClassCastException.
                                setAndHighlight(viewHolderWA.contactpicker_row_name, this_user.getName(), (String) constraint);
                            }

                            // Check for subjectmatter
                            SubjectMatterManager.getInstance().getFromCache(subjectmatterID, new SubjectMatterManager.OnSubjectMatterLoadedListener() {
                                @Override
                                public void onSubjectMattersLoaded(SubjectMatter subject_matter) {
                                    // Both found: the tag becomes a two-element array and a tap
                                    // opens a chooser. Only one found: setSubjectMatter or setUser
                                    // tags the row with that single object. Neither found: the
                                    // cursor defaults stay and the row has no tag or listener.
                                    if (subject_matter != null && this_user != null) {
                                        // Set on the contact object on the view object
                                        viewHolderWA.contactpicker_row_content.setTag(new Object[]{this_user, subject_matter});
                                        // Clicks on this area now open the chooser; before this
                                        // point the listener was null.
                                        viewHolderWA.contactpicker_row_content.setClickable(true);
                                        viewHolderWA.contactpicker_row_content.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Reads back the pair stored in the tag above: index
                                                // 0 is the User, index 1 the SubjectMatter.
                                                Object[] stuff = (Object[]) view.getTag();
                                                final User user = (User) stuff[0];
                                                final SubjectMatter subject_matter = (SubjectMatter) stuff[1];

                                                FragmentManager fragmentManager = parent.getSupportFragmentManager();
                                                CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance();
                                                // The chooser's item order must match the switch
                                                // below: item 0 opens the profile, item 1 the
                                                // subject matter.
                                                dialogFragment.setItems(R.array.view_contact_option_items);
                                                dialogFragment.setItemsListener(new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // which is the index of the chosen item; any index
                                                        // other than 0 or 1 does nothing.
                                                        switch (which) {
                                                            case 0: {
                                                                Intent intent = new Intent(parent, ReviewerProfileActivity.class);
                                                                // The cast requires User to implement Serializable,
                                                                // or it throws ClassCastException; the extra key is
                                                                // the one the profile screen reads.
                                                                intent.putExtra("com.ralvenia.spotlight.jalise.intent.user", (Serializable) user);
                                                                // Every launch in this adapter uses request code
                                                                // 9999, so the activity cannot tell them apart by
                                                                // code in its result.
                                                                parent.startActivityForResult(intent, 9999);
                                                            }
                                                            break;
                                                            case 1: {
                                                                Intent intent = new Intent(parent, SubjectMatterActivity.class);
                                                                intent.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (Serializable) subject_matter);
                                                                parent.startActivityForResult(intent, 9999);
                                                            }
                                                            break;
                                                        }
                                                    }
                                                });
                                                // The fragment is shown under the tag "dialog"
                                                // through the activity's support fragment manager.
                                                dialogFragment.show(fragmentManager, "dialog");
                                            }
                                        });
                                    } else if (subject_matter != null) {
                                        // Only the subject matter was found, so the row opens it
                                        // directly with no chooser.
                                        setSubjectMatter(viewHolderWA, subject_matter);
                                    } else if (this_user != null) {
                                        // Only the user was found, so the row opens the profile
                                        // directly.
                                        setUser(viewHolderWA, this_user);
                                    }
                                }
                            });
                        }
                    });
                } else if (!TextUtils.isEmpty(subjectmatterID)) {
                    // Only a subject matter id: a null result leaves the cursor defaults and no
                    // click action.
                    SubjectMatterManager.getInstance().getFromCache(subjectmatterID, new SubjectMatterManager.OnSubjectMatterLoadedListener() {
                        @Override
                        public void onSubjectMattersLoaded(SubjectMatter subject_matter) {
                            if (subject_matter != null) {
                                setSubjectMatter(viewHolderWA, subject_matter);
                            }
                        }
                    });
                } else if (!TextUtils.isEmpty(userid)) {
                    // Only a user id: a null result leaves the cursor defaults and no click
                    // action.
                    PCUserManager.getInstance().getBuddyCache(userid, new PCUserManager.OnUserFoundListener() {
                        @Override
                        public void onUserFound(User user) {
                            if (user != null) {
                                setUser(viewHolderWA, user);
                            }
                        }
                    });
                }
        } else if (holder instanceof ViewHolderContactsWOA) {
                // Plain phone contacts with no app account; their row offers an invite instead of
                // opening a profile.
                final ViewHolderContactsWOA viewHolder = (ViewHolderContactsWOA) holder;

                // display_name = First name + middle name + last name
                // if just one name then, it is the display name
                String no_app_contactDisplayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // Gets the thumbnail URI
                String no_app_thumbnailUriString = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));


                // The name comes straight from the cursor; no lookup or highlight is applied to
                // these rows.
                viewHolder.no_app_contact_name.setText(no_app_contactDisplayName);
                try {
                    // Any exception while loading, such as one from a null or unreadable thumbnail
                    // URI, falls through to the catch and shows the default avatar.
                    Bitmap contact_bitmap = loadContactPhotoThumbnail(no_app_thumbnailUriString);
                    // If the user has a contact picture, it will display otherwise, it will show a default picture
                    if (contact_bitmap != null) {
                        viewHolder.no_app_contact_row_photo.setImageBitmap(contact_bitmap);
                    } else {
                        // A null bitmap means there was no photo file or it could not be decoded.
                        viewHolder.no_app_contact_row_photo.setImageResource(R.drawable.avatar_contact);
                    }
                } catch (Exception e) {
                    viewHolder.no_app_contact_row_photo.setImageResource(R.drawable.avatar_contact);
                }

                // the shared cursor moves while binding other rows, so remember this row's position
                final int rowPosition = cursor.getPosition();
                viewHolder.no_app_contact_invite_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Restores this row before reading _ID; without it the tap would read
                        // whichever row the cursor was last moved to by getItemViewType or another
                        // bind. The cursor must still be open when the tap happens.
                        cursor.moveToPosition(rowPosition);
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        // The contact id is read at tap time and handed to handleInvitations,
                        // which loads the full contact.
                        handleInvitations(contactId);
                    }
                });
                // Cleared on every bind so a recycled holder shows no leftover details.
                viewHolder.no_app_contact_details.setText("");

        } else if (holder instanceof SearchAdapter.SectionLabelViewHolder) {
                // Chosen only for rows that expose neither account_name nor the thumbnail column.
                loadSectionLabelViewHolder(holder, cursor);
        } else { //social media invite button
                // Reached only for the position-0 header; any other holder class here would fail
                // the cast with ClassCastException.
                final ViewHolderSocial viewHolderSocial = (ViewHolderSocial) holder;
                viewHolderSocial.social_image_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The social header ignores the cursor; its tap always starts the shared
                        // social invite flow.
                        inviteHandler.handleSocialButton();
                    }
                });

        }

    }

    /**
     * Fills a row from a user alone: text and avatar from the User, the User as tag, and a tap
     * that opens the reviewer profile.
     */
    private void setUser(final ViewHolderWA viewHolderWA, User user) {

        final User this_user = user;
        viewHolderWA.contactpicker_row_name.setText(this_user.getName());
        viewHolderWA.contactpicker_row_phone_type.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(user.avatarURL)) {
            new ContactImageDownloader(viewHolderWA.contactpicker_row_photo).execute(user.avatarURL);
        }
        viewHolderWA.contactpicker_row_status.setText(user.getMobileNo());


        // Set on the contact object on the view object
        viewHolderWA.contactpicker_row_content.setTag(this_user);

        // Highlight the search constraint within the contact's number and name.

        setAndHighlight(viewHolderWA.contactpicker_row_status, this_user.getMobileNo(), (String) constraint);
        setAndHighlight(viewHolderWA.contactpicker_row_name, this_user.getName(), (String) constraint);


        // The listener reads the user back from the tag at tap time, and a null tag makes the tap
        // do nothing.
        viewHolderWA.contactpicker_row_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user_clicked = (User) view.getTag();
                if (user_clicked != null) {
                    Intent intent = new Intent(parent, ReviewerProfileActivity.class);
                    intent.putExtra("com.ralvenia.spotlight.jalise.intent.user", (Serializable) user_clicked);
                    parent.startActivityForResult(intent, 9999);
                }
            }
        });

    }

    /**
     * Fills a row from a subject matter alone; unlike setUser, it applies no search highlight.
     */
    private void setSubjectMatter(ViewHolderWA viewHolderWA, final SubjectMatter subject_matter) {
        // Set on the contact object on the view object
        viewHolderWA.contactpicker_row_content.setTag(subject_matter);

        // The subject matter's own name and phone numbers replace the cursor values on the row.
        viewHolderWA.contactpicker_row_name.setText(subject_matter.getSubjectmattername());
        viewHolderWA.contactpicker_row_phone_type.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(subject_matter.getPhotopath())) {
            new ContactImageDownloader(viewHolderWA.contactpicker_row_photo).execute(subject_matter.getPhotopath());
        }

        // Whatever getPhoneNumbers returns becomes the status line text.
        viewHolderWA.contactpicker_row_status.setText(subject_matter.getPhoneNumbers());

        // The row is made clickable explicitly because the bind step cleared its listener.
        viewHolderWA.contactpicker_row_content.setClickable(true);

        viewHolderWA.contactpicker_row_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The subject matter is read back from the tag at tap time; a null tag makes the
                // tap do nothing.
                SubjectMatter subject_matter_clicked = (SubjectMatter) view.getTag();
                if (subject_matter_clicked != null) {
                    Intent intent = new Intent(parent, SubjectMatterActivity.class);
                    intent.putExtra("com.ralvenia.spotlight.jalise.intent.unSubs", (Serializable) subject_matter_clicked);
                    parent.startActivityForResult(intent, 9999);
                }
            }
        });

    }

    /**
     * The ViewGroup parameter hides the activity field, so this.parent is the inflation context
     * and the RecyclerView is only the layout parent, with attachToRoot false.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item_layout;
        // Never returned as null, because the default branch covers every code other than the
        // three named cases.
        RecyclerView.ViewHolder rtn_holder = null;

        switch (viewType) {
            case SOCIAL_INVITE_HEADER:
                item_layout = LayoutInflater.from(this.parent).inflate(R.layout.contact_picker_tell_friends, parent, false);
                rtn_holder = new ViewHolderSocial(item_layout);
                break;
            case USERS_WITH_APP:
                item_layout = LayoutInflater.from(this.parent).inflate(R.layout.contact_picker_row, parent, false);
                rtn_holder = new ViewHolderWA(item_layout);
                break;
            case SECTION_LABEL:
                item_layout = LayoutInflater.from(this.parent).inflate(R.layout.search_section, parent, false);
                rtn_holder = new SearchAdapter.SectionLabelViewHolder(item_layout);
                break;
            // Handles CONTACTS_WITHOUT_APP and any other code with the invite row layout.
            default:
                item_layout = LayoutInflater.from(this.parent).inflate(R.layout.contact_without_app_row, parent, false);
                rtn_holder = new ViewHolderContactsWOA(item_layout);
                break;
        }

        return rtn_holder;
    }


    // This will fill the data into a viewholder for the Section Label row
    private void loadSectionLabelViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The label text comes from the section_title column of the cursor at this row.
        SearchAdapter.SectionLabelViewHolder sectionLabelViewHolder = (SearchAdapter.SectionLabelViewHolder) holder;
        sectionLabelViewHolder.title.setText(cursor.getString(cursor.getColumnIndex("section_title")));
    }

    //Helper function to return layout order  defined above
    @Override
    public int getItemViewType(int position) {
        // Works on the same cursor that binding reads, so it moves the cursor as a side effect.
        Cursor cursor = getCursor();
        int type;
        switch (position) {
            case 0: //social media is always rendered first because of header
                // Position 0 is the header whatever the cursor holds.
                type = SOCIAL_INVITE_HEADER;
                break;
            default:
                // The cursor must sit on this row before the column checks, because they are made
                // against the cursor at that row.
                cursor.moveToPosition(position);
                // rows with an account name column belong to users who have our app

                if (cursor.getColumnIndex("account_name") > -1) {
                    // account_name is checked first, so a row exposing both that and the thumbnail
                    // column counts as an app user; a row exposing neither, such as one with only
                    // section_title, becomes SECTION_LABEL.
                    type = USERS_WITH_APP;

                }
                // rows with a photo thumbnail column are phone contacts without our app
                else if (cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI) > -1) {
                    type = CONTACTS_WITHOUT_APP;
                } else {
                    //handle section headers
                    type = SECTION_LABEL;
                }
                break;
        }
        return type;
    }


    // Loads the contact's thumbnail bitmap from its photo data
    private Bitmap loadContactPhotoThumbnail(String photo_data) {
        // Opened in the try and closed in finally, so the descriptor is released whether decoding
        // succeeds or not.
        AssetFileDescriptor afd = null;

        Bitmap contact_bitmap = null;
        try {
            Uri thumb_uri;

            // Build the uri depending on the Android version.

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                //For Api 11 and above the photo data is already the thumbnail uri
                thumb_uri = Uri.parse(photo_data);
            } else {
                // Below Honeycomb photo_data is treated as a contact id: CONTENT_URI plus the id,
                // then the photo directory, gives the thumbnail URI.
                Uri photo_uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photo_data);
                thumb_uri = Uri.withAppendedPath(photo_uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }

            /**
             * request a file descriptor to access the photo file;
             * throws a file not found exception if it doesn't exist
             */
            afd = parent.getContentResolver().openAssetFileDescriptor(thumb_uri, "r");
            FileDescriptor fd = null;
            // Either step can yield null; then no decode is tried and null is returned.
            if (afd != null) {
                fd = afd.getFileDescriptor();
            }
            if (fd != null) {
                // Decodes at full size with no options; a file the decoder cannot read yields
                // null.
                contact_bitmap = BitmapFactory.decodeFileDescriptor(fd, null, null);
            }
        } catch (FileNotFoundException fnfe) {
        } finally {
            // A failure while closing is ignored, so the decoded bitmap is still returned.
            try {
                if (afd != null) {
                    afd.close();
                }
            } catch (IOException ioe) {
            }
        }
        // Null when there is no photo, no descriptor, or nothing decodable; the caller then shows
        // the default avatar.
        return contact_bitmap;
    }

    /**
     * Holder for the no-app row; it reuses the photo, name and status ids of the app-user row plus
     * an invite button.
     */
    public static class ViewHolderContactsWOA extends RecyclerView.ViewHolder {

        public CircularImageView no_app_contact_row_photo;
        public TextView no_app_contact_name;
        public View no_app_contact_invite_button;
        public TextView no_app_contact_details;

        public ViewHolderContactsWOA(View itemView) {
            super(itemView);
            no_app_contact_row_photo = (CircularImageView) itemView.findViewById(R.id.contactpicker_row_photo);
            no_app_contact_name = (TextView) itemView.findViewById(R.id.contactpicker_row_name);
            no_app_contact_invite_button = itemView.findViewById(R.id.invite);
            no_app_contact_details = (TextView) itemView.findViewById(R.id.contactpicker_row_status);
        }
    }


    /**
     * Holder for the position-0 header; only its clickable area is kept.
     */
    public static class ViewHolderSocial extends RecyclerView.ViewHolder {
        public View social_image_container;


        public ViewHolderSocial(View itemView) {


            super(itemView);
            // The header layout uses the same content id as the app-user row for its tap target.
            social_image_container = itemView.findViewById(R.id.contactpicker_row_content);


        }


    }

    // Picks the invite flow for a contact depending on its phone numbers and e-mail addresses.
    private void handleInvitations(String contactID) {

        // load the contact's details from its id
        PhoneContact phoneContact = new PhoneContact(parent, contactID);
        // Checks run in order, so a contact with any phone number and any e-mail always gets the
        // combined flow. Example: two phones and no e-mail fail the first four tests and reach the
        // many-phone-numbers flow; one e-mail and no phone reach the one-e-mail flow.
        if (phoneContact.getPhoneNumbers().length() > 0 && phoneContact.getEmailAddresses().length() > 0) {
            inviteHandler.handleContactWithEmailAndPhone(phoneContact);

        } else if (phoneContact.getEmailAddresses().length() == 1) {
            inviteHandler.handleContactWithOneEmailAddress(phoneContact);

        } else if (phoneContact.getEmailAddresses().length() > 1) {
            inviteHandler.handleContactWithManyEmailAdresses(phoneContact);

        } else if (phoneContact.getPhoneNumbers().length() == 1) {

            inviteHandler.handleContactWithOnePhoneNumber(phoneContact);

        } else if (phoneContact.getPhoneNumbers().length() > 1) {

            inviteHandler.handleContactWithManyPhoneNumbers(phoneContact);

        } else {
            // Reached only when both counts are zero.
            inviteHandler.handleContactWithNoInfo(phoneContact, "no_contaction_info_available");

        }
    }

}
