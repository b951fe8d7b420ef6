/*
 * Binds each row of a phone-number cursor to a contact_picker_row view through
 * CursorRecyclerAdapter. Each bind builds a Contact from the cursor's current row, fills name,
 * number and type, marks the last filter text in name and number, and loads the photo with Glide
 * tied to the host activity. The same host starts CategoryPickActivity for a result and supplies
 * the start parameter passed on.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvenia.spotlight.jalise.CategoryPickActivity;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.contacts.Contact;
import com.ralvenia.spotlight.jalise.ui.views.CircularImageView;

/**
 * Rows of address-book phone numbers (CommonDataKinds.Phone cursor: display name, number, photo
 * URI, type). Tapping a row opens CategoryPickActivity for that contact with request code 9999, so
 * the result comes back to the host activity.
 */
public class ContactAdapter extends CursorRecyclerAdapter<ContactAdapter.ViewHolder> {

    /**
     * The host activity: Glide's lifecycle owner, the source of the forwarded start parameter and
     * the activity that receives the 9999 result.
     */
    Activity parent;

    public ContactAdapter(Activity ctx, Cursor cursor) {
        // A null cursor is accepted and shows no rows until one is swapped in.
        super(cursor);
        parent = ctx;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CircularImageView contactpicker_row_photo;
        public TextView contactpicker_row_name;
        public TextView contactpicker_row_status;
        public TextView contactpicker_row_phone_type;
        public View contactpicker_row_content;

        public ViewHolder(View itemView) {
            super(itemView);
            contactpicker_row_photo = (CircularImageView) itemView.findViewById(R.id.contactpicker_row_photo);
            contactpicker_row_name = (TextView) itemView.findViewById(R.id.contactpicker_row_name);
            contactpicker_row_status = (TextView) itemView.findViewById(R.id.contactpicker_row_status);
            contactpicker_row_phone_type = (TextView) itemView.findViewById(R.id.contactpicker_row_phone_type);
            contactpicker_row_content = itemView.findViewById(R.id.contactpicker_row_content);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_picker_row, parent, false));
    }

    @Override
    public void onBindViewHolderCursor(ViewHolder holder, Cursor cursor) {
        // The base class hands over the cursor even when moving to the position failed; such a row
        // is left with whatever it showed before.
        if (cursor.isAfterLast()) {
            return;
        }
        // Built for each bind and captured by the click listener, so each row opens the picker for
        // its own contact.
        final Contact contact = Contact.fromCursor(cursor);
        // The texts are set before highlighting so setAndHighlight finds them at offset 0; with
        // filter text "an", "Anna" gets "An" in bold and nothing else, as a match skips past
        // itself.
        holder.contactpicker_row_name.setText(contact.getName());
        holder.contactpicker_row_status.setText(contact.getNumber());
        holder.contactpicker_row_phone_type.setText(contact.getType());
        // The search text is marked in both the name and the number.
        setAndHighlight(holder.contactpicker_row_name, contact.getName(), (String) constraint);
        setAndHighlight(holder.contactpicker_row_status, contact.getNumber(), (String) constraint);
        // A contact without a photo shows the default avatar.
        Glide.with(parent).load(contact.getImageURI()).placeholder(R.drawable.avatar_contact).dontAnimate()
                .into(holder.contactpicker_row_photo);

        holder.contactpicker_row_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(parent, CategoryPickActivity.class);
                intent.putExtra("com.ralvenia.spotlight.jalise.intent.selectedContact", contact);
                // Forwards the start parameter the host was launched with, or 2 (add review).
                intent.putExtra("com.ralvenia.spotlight.jalise.intent.startParam",
                        parent.getIntent().getIntExtra("com.ralvenia.spotlight.jalise.intent.startParam", 2));
                parent.startActivityForResult(intent, 9999);
            }
        });
    }
}
