/*
 * Binds review requests from other users into review_tm_row_item rows. Each bind starts a download
 * of the requester's avatar into a ReviewerImageView that also receives the distance value. It
 * then builds a title reading "Review Request for" plus the subject, and a categories line. A
 * single multi-styled message holds the requester's name, a fixed phrase, the subject with its
 * phone numbers in brackets, and the request text on a new line. The created date is shown as a
 * time string when it parses and raw otherwise. The spans need parent and typeFaceFactory, which
 * only the two-argument constructor sets.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.text.KontraPunktTypeFaceFactory;
import com.ralvenia.spotlight.jalise.text.TypeFaceFactory;
import com.ralvenia.spotlight.jalise.text.TypefaceTextAppearanceSpan;
import com.ralvenia.spotlight.jalise.ui.widget.ReviewerImageView;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;
import com.ralvenia.spotlight.jalise.utils.ContactImageDownloader;

import org.joda.time.DateTime;

public class RequestTMCursorAdapter  extends  CursorRecyclerAdapter<RequestTMCursorAdapter.ViewHolderTM>{
    Activity parent;
    TypeFaceFactory typeFaceFactory ;

    public static class ViewHolderTM extends RecyclerView.ViewHolder {
        public ReviewerImageView person_requesting_image;
        public TextView top_text;
        public TextView request_text_1;
        public TextView request_text_2;
        public  TextView when_the_request_was_made;
        public View notifications_list_items_holder;
        public  View overlay;
        public ViewHolderTM(View view) {
            super(view);
            person_requesting_image = (ReviewerImageView)view.findViewById(R.id.person_requesting_image);
            top_text = (TextView) view.findViewById(R.id.top_text);
            when_the_request_was_made = (TextView) view.findViewById(R.id.when_the_request_was_made);
            request_text_2 = (TextView) view.findViewById(R.id.request_text_2);
            request_text_1 = (TextView) view.findViewById(R.id.request_text_1);
            notifications_list_items_holder =  view.findViewById(R.id.notifications_list_items_holder);
            overlay  = view.findViewById(R.id.dark_bg_overlay);
        }
    }

    /**
     * Leaves parent and typeFaceFactory null, although every bind builds spans from both.
     */
    public RequestTMCursorAdapter(Cursor cursor) {
        super(cursor);
    }

    public  RequestTMCursorAdapter(Activity ctx, Cursor cursor)
    {
        super(cursor);
        parent= ctx;
        typeFaceFactory = KontraPunktTypeFaceFactory.getInstance(PCCApplication.getInstance()) ;
    }

    @Override
    public void onBindViewHolderCursor(ViewHolderTM holder, Cursor cursor) {
        String from_url = cursor.getString(cursor.getColumnIndex("avatarURL"));    // SenderURL
        int from_user_distance = cursor.getInt(cursor.getColumnIndex("distance_to_current_user"));

        holder.person_requesting_image.setText(from_user_distance);
        // A new downloader task is started on each bind, with this holder's image view as its
        // target.
        new ContactImageDownloader(holder.person_requesting_image).execute(from_url);

        String request_date = cursor.getString(cursor.getColumnIndex("createdDate"));
        String request_text = cursor.getString(cursor.getColumnIndex("reviewRequestText"));
        String uniqueID = cursor.getString(cursor.getColumnIndex("uniqueID"));
        String categories = cursor.getString(cursor.getColumnIndex("categories"));
        String phonenumbers = cursor.getString(cursor.getColumnIndex("phonenumbers"));
        String subjectmattername= cursor.getString(cursor.getColumnIndex("subjectmattername"));
        String from_username =  cursor.getString(cursor.getColumnIndex("name"));


        TypefaceTextAppearanceSpan msgspan = new TypefaceTextAppearanceSpan(parent,R.style.comment_msg_text_style, typeFaceFactory.getSemiLight());
        TypefaceTextAppearanceSpan namespan = new TypefaceTextAppearanceSpan(parent,R.style.name_text_style, typeFaceFactory.getDefault(15));
        // subjectspan has the same style as namespan but is a separate object, so it can cover the
        // subject while namespan stays on the name.
        TypefaceTextAppearanceSpan subjectspan = new TypefaceTextAppearanceSpan(parent,R.style.name_text_style, typeFaceFactory.getDefault(15));

        // Wraps the numbers as " (...)": "555" gives " (555)". A null column becomes " (null)",
        // because StringBuilder appends a null String that way.
        StringBuilder sphonenumbers = new StringBuilder();
        sphonenumbers.append(" (");
        sphonenumbers.append(phonenumbers);
        sphonenumbers.append(")");

        SpannableStringBuilder titleSpannable = new SpannableStringBuilder();
        // For subject "Cafe" the title is 23 characters long, since "Review Request for " is 19,
        // and namespan spans 0 to 23.
        titleSpannable.append("Review Request for ").append(subjectmattername).setSpan(namespan, 0, titleSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder longmsgSpannable = new SpannableStringBuilder();
        // A span object set again on this builder moves rather than adding a span. namespan covers
        // the name, subjectspan covers subject and numbers, and the phrase and request text take
        // the message style.
        longmsgSpannable.append(from_username).setSpan(namespan, 0, longmsgSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Worked example with name "Ann", subject "Cafe" and numbers "555": namespan covers 0 to 3
        // and msgStart is 3. The two appended strings add 24 characters, so msgspan covers 3 to
        // 27.
        int msgStart = longmsgSpannable.length();
        longmsgSpannable.append(" ").append(" requested a review of ").setSpan(msgspan, msgStart, longmsgSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int subjectStart = longmsgSpannable.length();
        longmsgSpannable.append(subjectmattername).setSpan(subjectspan, subjectStart, longmsgSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // subjectspan is set again from the same start, so it grows from covering 27 to 31 on
        // "Cafe" to covering 27 to 37 once " (555)" is added.
        longmsgSpannable.append(sphonenumbers).setSpan(subjectspan, subjectStart, longmsgSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        int textStart = longmsgSpannable.length();
        // A fresh span is used because msgspan is already placed on the phrase. Its range begins
        // at textStart and so includes the newline.
        longmsgSpannable.append("\n").append(request_text).setSpan(new TypefaceTextAppearanceSpan(parent,R.style.comment_msg_text_style, typeFaceFactory.getSemiLight()), textStart, longmsgSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        holder.top_text.setText(titleSpannable);
        holder.request_text_1.setText(categories);
        holder.request_text_2.setText(longmsgSpannable);


        // A null result means the date did not parse, so the raw createdDate string is displayed.
        DateTime tmp =  CommonStuff.parseDateTime(request_date);

        if(tmp != null)
        {
            request_date = CommonStuff.getTimeString(tmp);
        }

        holder.when_the_request_was_made.setText(request_date);
    }
    // Create new views (invoked by the layout manager)
    @Override
    public RequestTMCursorAdapter.ViewHolderTM onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.review_tm_row_item, parent, false);

        // The row is inflated against the RecyclerView without attaching; the parameter named
        // parent hides the Activity field.
        return new RequestTMCursorAdapter.ViewHolderTM(itemView);
    }
}
