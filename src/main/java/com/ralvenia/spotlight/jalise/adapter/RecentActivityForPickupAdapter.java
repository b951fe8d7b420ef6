/*
 * Binds call-log cursor rows into pickup rows that show a name or formatted number, the number,
 * the call time, a direction icon and an avatar, and turns a tapped row into a review flow. For
 * each row the raw number is looked up in the legacy contacts provider to read a photo. A Contact
 * is also built from the cached name, the formatted number and the number type. Tapping validates
 * the number against the SIM's region and, with a good enough network, starts CategoryPickActivity
 * for a result with that Contact. Each bind also asks SubjectMatterManager for aggregated data,
 * whose callback may replace the avatar and name only while the holder still shows the same
 * number.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Contacts;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.contacts.Contact;
import com.ralvenia.spotlight.jalise.managers.SubjectMatterManager;
import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;
import com.ralvenia.spotlight.jalise.recievers.ConnectivityReceiver;
import com.ralvenia.spotlight.jalise.ui.widget.images.PCCImageView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import java.io.InputStream;
import java.util.Date;

public class RecentActivityForPickupAdapter extends  com.ralvenia.spotlight.jalise.adapter.CursorRecyclerAdapter<com.ralvenia.spotlight.jalise.adapter.RecentActivityForPickupAdapter.ViewHolder> {
    /**
     * Activity behind every bind and click: it supplies the content resolver, the telephony
     * service, the launching intent and startActivityForResult. Only the two-argument constructor
     * sets it.
     */
    Activity parent;


    /**
     * Leaves parent null, while binding a row and handling a tap both dereference it, so rows can
     * be bound only with the two-argument constructor.
     */
    public RecentActivityForPickupAdapter(Cursor cursor) {
        super(cursor);
    }

    public  RecentActivityForPickupAdapter(Activity ctx, Cursor cursor)
    {
        super(cursor);
        parent = ctx;
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView contactpicker_row_name;
        public TextView contact_phone_number;
        public TextView date_time;
        public PCCImageView contact_avatar;

        public ImageView contactpicker_row_phone_type;

        public View callpicker_row_content;

        /**
         * Formatted number from the latest bind of this holder. The asynchronous summary callback
         * compares its own number with it, so it can ignore results meant for a row this holder
         * showed before being recycled.
         */
        String boundNumber;

        public ViewHolder(View view) {
            super(view);
            callpicker_row_content = view.findViewById(R.id.callpicker_row_content);
            contact_avatar = (PCCImageView)view.findViewById(R.id.contact_avatar);
            contactpicker_row_name = (TextView) view.findViewById(R.id.contact_name);
            contact_phone_number = (TextView)view.findViewById(R.id.contact_phone_number);
            contactpicker_row_phone_type=(ImageView)view.findViewById(R.id.call_type_icons);
            date_time= (TextView)view.findViewById(R.id.date_time);
        }
    }

    /**
     * Looks up a contact ID by querying the legacy Contacts.Phones filter URI with the URL-encoded
     * number and reading People._ID from the first match. The cursor is closed before returning.
     */
    private long getContactIdFromNumber(String contactNumber)
    {
        String[] projection = new String[] {
                Contacts.People._ID};
        Uri contactUri = Uri.withAppendedPath(
                Contacts.Phones.CONTENT_FILTER_URL,
                Uri.encode(contactNumber));
        Cursor c =parent.getContentResolver().query(contactUri,
                projection,
                null,
                null,
                null);
        // Stays -1 when the query returns null or no rows, and that value still flows into the
        // photo URI built during binding.
        long retval = -1;
        if(c != null) {
            if (c.moveToFirst()) {
                retval = c.getLong(c.getColumnIndex(Contacts.People._ID));
            }
            c.close();
        }
        return  retval;
    }

    @Override
    public void onBindViewHolderCursor(final ViewHolder viewHolder, Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
        String numberType =  cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NUMBER_TYPE));
        Date call_date = new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)));

        final String rawNumber =cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
        final long contactId = getContactIdFromNumber(rawNumber);
        final Uri photoURI = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, contactId);

        // The formatted number drives the display, the Contact, the stale-result key and the
        // tap-time parse; only the contact lookup above uses the raw number.
        final  String number = CommonStuff.getProperFormattedTelephoneNumber(rawNumber);
        // A row without a cached name shows the formatted number in the name line as well.
        if(TextUtils.isEmpty(name))
        {
            viewHolder.contactpicker_row_name.setText(number);
            setAndHighlight(viewHolder.contactpicker_row_name,number,(String) constraint);
        }
        else
        {
            viewHolder.contactpicker_row_name.setText(String.format("%s",name));
            setAndHighlight(viewHolder.contactpicker_row_name,name,(String) constraint);
        }
        setAndHighlight(viewHolder.contact_phone_number,number,(String) constraint);

        // Built fresh on each bind and captured by the click listener, which sends it as an intent
        // extra.
        final Contact contact = new Contact();
        contact.setName(name);
        contact.setNumber(number);
        // Cached type codes 3, 1 and 2 map to Work, Home and Mobile, and any other code becomes
        // Other. A missing type defaults to Mobile.
        if (!TextUtils.isEmpty(numberType))
        {
            switch (numberType){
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
            contact.setType(numberType);
        }
        else
            contact.setType("Mobile");

        // Cancels any Glide request still pending on this recycled avatar view, so it cannot land
        // on top of the photo set below.
        Glide.clear(viewHolder.contact_avatar);
        // Set before the summary request goes out, so a callback from this bind matches and one
        // from an earlier bind does not.
        viewHolder.boundNumber = number;
        try
        {
            // The photo is opened and decoded on the binding thread. Any exception in opening,
            // decoding or closing leaves the default avatar, and the Contact then gets no image
            // URI.
            InputStream is = parent.getContentResolver().openInputStream(photoURI);
            Bitmap bm = BitmapFactory.decodeStream(is);
            if (is != null) is.close();
            viewHolder.contact_avatar.setImageBitmap(bm);
            contact.setImageURI(photoURI);
        } catch (Exception e1) {
            viewHolder.contact_avatar.setImageResource(R.drawable.avatar_contact);
        }



        viewHolder.date_time.setText(CommonStuff.getTimeString(call_date));
        int callType = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
        // Call types other than these three clear the icon.
        switch (callType) {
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
        // A new listener replaces the old one on each bind and captures this row's number and
        // Contact.
        viewHolder.callpicker_row_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                TelephonyManager manager = (TelephonyManager)parent.getSystemService(Context.TELEPHONY_SERVICE);
                // ISO country code of the SIM, used as the default region for parsing
                String countryCode = manager.getSimCountryIso().toUpperCase();
                try {
                    // The SIM region is the default for numbers without a country prefix. A parse
                    // failure shows the same toast as a number that parses but is not valid.
                    Phonenumber.PhoneNumber pn = phoneUtil.parse(number, countryCode);
                    if(phoneUtil.isValidNumber(pn))
                    {
                        // The connection check runs only after the number passes validation, so an
                        // invalid number gets the number message even when offline.
                        if (ConnectivityReceiver.hasGoodEnoughNetworkConnection()) {
                            Intent source= parent.getIntent();
                            Intent intent = new Intent(parent,CategoryPickActivity.class);
                            intent.putExtra("com.ralvenia.spotlight.jalise.intent.selectedContact",contact);
                            // Forwards the start parameter from the intent that launched parent,
                            // using 2 when that intent carries none.
                            int typeofscreen = source.getIntExtra("com.ralvenia.spotlight.jalise.intent.startParam",2);
                            intent.putExtra("com.ralvenia.spotlight.jalise.intent.startParam",typeofscreen);
                            // The result reaches parent's onActivityResult with request code 9999.
                            parent.startActivityForResult(intent,9999);
                        }
                        else
                        {
                            Toast.makeText(view.getContext(),"Please ensure that your phone is connected to the internet before attempting to create a review.",Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(view.getContext(),"The Contact does not have a valid phone number",Toast.LENGTH_LONG).show();
                    }
                } catch (NumberParseException e) {
                    Toast.makeText(view.getContext(),"The Contact does not have a valid phone number",Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        // The callback can arrive after the holder has been rebound, which the boundNumber check
        // below handles.
        SubjectMatterManager.getInstance().getAggregatedResultForNumber(number, new SubjectMatterManager.OnAggeragatedResultsReturnedListener() {
            @Override
            public void onAggeragatedResultsReturned(SubjectMatterCategoryReviewSummary res) {
                // Example: a holder bound to number A and then rebound to B receives A's summary.
                // A differs from boundNumber B, so the callback returns without touching the row.
                if (!TextUtils.equals(number, viewHolder.boundNumber)) return;
                // A non-empty photo path replaces the avatar through Glide, and a load error sets
                // the default avatar. Both listener methods return false, so Glide still applies
                // its own handling.
                if(!TextUtils.isEmpty(res.getPhotopath()))
                {
                    Glide.with(parent).load(res.getPhotopath())
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    viewHolder.contact_avatar.setImageResource(R.drawable.avatar_contact);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    return false;
                                }
                            }).into(viewHolder.contact_avatar);
                }
                // A non-empty subject matter name replaces the text set earlier in the name line.
                if(!TextUtils.isEmpty(res.getSubjectmattername()))
                {
                    viewHolder.contactpicker_row_name.setText(res.getSubjectmattername());
                }
            }
        });
    }


    // Create new views (invoked by the layout manager)
    @Override
    public  com.ralvenia.spotlight.jalise.adapter.RecentActivityForPickupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                                                                     int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.call_activity_row_item_pickup, parent, false);

        // The row layout is inflated against the RecyclerView without attaching it, since
        // RecyclerView adds it itself. The parameter named parent here hides the Activity field.
        return new com.ralvenia.spotlight.jalise.adapter.RecentActivityForPickupAdapter.ViewHolder(itemView);
    }
}
