/*
 * Binds review-request cursor rows into review_fm_row_item rows. Each row shows the subject matter
 * name as a styled title, the phone numbers as a subtitle, the categories, and the request text in
 * a semi-light italic style. The created date is shown as a time string when CommonStuff parses
 * it, and as the raw column value otherwise. The span styling depends on parent and
 * typeFaceFactory, which only the two-argument constructor sets.
 */
package com.ralvenia.spotlight.jalise.adapter;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.text.KontraPunktTypeFaceFactory;
import com.ralvenia.spotlight.jalise.text.TypeFaceFactory;
import com.ralvenia.spotlight.jalise.text.TypefaceTextAppearanceSpan;
import com.ralvenia.spotlight.jalise.utils.CommonStuff;

import org.joda.time.DateTime;

public class RequestFMCursorAdapter  extends  CursorRecyclerAdapter<com.ralvenia.spotlight.jalise.adapter.RequestFMCursorAdapter.ViewHolderFM>{
    Activity parent;
    /**
     * Shared typeface source, obtained through the application-wide instance rather than through
     * parent.
     */
    TypeFaceFactory typeFaceFactory ;

    public static class ViewHolderFM extends RecyclerView.ViewHolder {
        public TextView request_text_1;
        public TextView  request_text_2;
        public TextView top_text;
        public  TextView when_the_request_was_made;
        public View notifications_list_items_holder;
        public  View overlay;
        public TextView unsub_header_subtitle;
        public ViewHolderFM(View view) {
            super(view);
            request_text_2 = (TextView) view.findViewById(R.id.rating_subtext);
            request_text_1 = (TextView) view.findViewById(R.id.rating_title);
            top_text = (TextView) view.findViewById(R.id.unsub_header_title);
            when_the_request_was_made = (TextView) view.findViewById(R.id.unsub_time_since_post);
            unsub_header_subtitle = (TextView) view.findViewById(R.id.unsub_header_subtitle);
            notifications_list_items_holder =  view.findViewById(R.id.notifications_list_items_holder);
            overlay  = view.findViewById(R.id.dark_bg_overlay);
        }
    }

    /**
     * Leaves parent and typeFaceFactory null, yet binding uses both for every span, so only the
     * two-argument constructor yields a working adapter.
     */
    public  RequestFMCursorAdapter(Cursor cursor) {
        super(cursor);
    }

    public  RequestFMCursorAdapter(Activity ctx, Cursor cursor)
    {
        super(cursor);
        parent= ctx;
        typeFaceFactory = KontraPunktTypeFaceFactory.getInstance(PCCApplication.getInstance()) ;
    }

    @Override
    public void onBindViewHolderCursor(ViewHolderFM holder, Cursor cursor) {
        String request_date = cursor.getString(cursor.getColumnIndex("createdDate"));
        String request_text = cursor.getString(cursor.getColumnIndex("reviewRequestText"));
        String uniqueID = cursor.getString(cursor.getColumnIndex("uniqueID"));
        String categories = cursor.getString(cursor.getColumnIndex("categories"));
        String phonenumbers = cursor.getString(cursor.getColumnIndex("phonenumbers"));
        String subjectmattername= cursor.getString(cursor.getColumnIndex("subjectmattername"));

        Spannable titleSpannable = new SpannableString(subjectmattername);
        // The bold size-14 typeface span covers the whole title, from 0 to its length.
        titleSpannable.setSpan(new TypefaceTextAppearanceSpan(parent,R.style.comment_username_text_style, typeFaceFactory.getBold(14)), 0, titleSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.top_text.setText(titleSpannable);
        holder.top_text.setText(titleSpannable);

        holder.unsub_header_subtitle.setText(phonenumbers);

        holder.request_text_1.setText(categories);

        // The builder starts as request_text itself, so request_text.length() in the two spans
        // below is the builder's full length.
        SpannableStringBuilder msgbuilder = new SpannableStringBuilder(request_text);
        msgbuilder.setSpan(new TypefaceTextAppearanceSpan(parent,R.style.comment_msg_text_style, typeFaceFactory.getSemiLight()), 0, request_text.length(), 18);
        // The italic StyleSpan overlays the semi-light appearance span across the same range.
        msgbuilder.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, request_text.length(), 18);

        holder.request_text_2.setText(msgbuilder);


        // A null result means the date did not parse, and the unparsed createdDate string stays as
        // the displayed text.
        DateTime tmp =  CommonStuff.parseDateTime(request_date);

        if(tmp != null)
        {
            request_date = CommonStuff.getTimeString(tmp);
        }

        holder.when_the_request_was_made.setText(request_date);
    }
    @Override
    public ViewHolderFM onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.review_fm_row_item, parent, false);

        // The row is inflated against the RecyclerView without attaching, leaving attachment to
        // RecyclerView; the parameter named parent hides the Activity field.
        return new ViewHolderFM(itemView);
    }
}
