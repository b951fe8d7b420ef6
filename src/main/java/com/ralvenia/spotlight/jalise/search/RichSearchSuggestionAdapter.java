/*
 * Renders rich search suggestions, using one layout for businesses and another for every other
 * suggestion type. getItemViewType returns the type's ordinal, so a row handed back for reuse
 * already uses the layout the item needs. Business rows show the subject matter's name, address
 * and logo. Other rows show a styled title with an image URL, a tinted icon resource, or no
 * picture. A recent-search label appears on non-business rows whose term is in the recent-terms
 * set copied at construction.
 */
package com.ralvenia.spotlight.jalise.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvenia.spotlight.jalise.PCCApplication;
import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.RichSearchSuggestion;
import com.ralvenia.spotlight.jalise.models.RichSearchSuggestion.RichSearchSuggestionType;
import com.ralvenia.spotlight.jalise.models.SubjectMatter;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;

public class RichSearchSuggestionAdapter extends GenericSuggestionAdapter<RichSearchSuggestion> {
    /**
     * Filled from a copy of the caller's list at construction, so later changes to that list are
     * not seen, and contains is a hash lookup.
     */
    private final HashSet<CharSequence> recentTerms;

    public RichSearchSuggestionAdapter(List<CharSequence> recentTerms) {
        this.recentTerms = new HashSet<CharSequence>();
        this.recentTerms.addAll(recentTerms);
    }

    /**
     * Loads the item's image URL into the photo view, with biz_nophoto shown while loading and on
     * error.
     */
    private void inflate(View view, Viewholder viewholder, RichSearchSuggestion richItem) {
        Picasso.with(PCCApplication.getInstance()).load(richItem.getImageUrl())
                .error(R.drawable.biz_nophoto)
                .placeholder(R.drawable.biz_nophoto)
                .into(viewholder.bizPhoto);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RichSearchSuggestion richItem = getItem(position);
        RichSearchSuggestionType type = richItem.getRichSearchSuggestionType();

        Viewholder viewholder;
        Context context = parent.getContext();

        if (convertView == null) {
            // Chooses the layout only for a fresh row. A recycled convertView comes from the same
            // view type, so its holder already matches.
            boolean isBusiness = getItemViewType(position) == RichSearchSuggestionType.BUSINESS.ordinal();
            convertView = LayoutInflater.from(context).inflate(isBusiness ? R.layout.panel_suggestion_business : R.layout.panel_suggestion_view, parent, false);
            viewholder = new Viewholder(convertView);
            convertView.setTag(viewholder);
        } else {
          viewholder = (Viewholder) convertView.getTag();
        }

        if (type == RichSearchSuggestionType.BUSINESS) {
            SubjectMatter data = richItem.getSubjectMatter();

            viewholder.biz_description.setText(data.getAddress());

            if (!TextUtils.isEmpty(data.getLogoUrl())) {
                Picasso.with(PCCApplication.getInstance()).load(data.getLogoUrl())
                        .error(R.drawable.biz_nophoto)
                        .placeholder(R.drawable.biz_nophoto)
                        .into(viewholder.bizPhoto);
            } else {
                // With no logo URL the placeholder drawable itself is loaded, so a recycled row
                // does not keep an earlier business's logo.
                Picasso.with(PCCApplication.getInstance()).load(R.drawable.biz_nophoto)
                        .placeholder(R.drawable.biz_nophoto)
                        .into(viewholder.bizPhoto);
            }

            viewholder.term.setText(data.getSubjectmattername());
        } else {
            // Picture priority is the image URL first, then the icon resource; with neither, the
            // photo view is hidden.
            if (!TextUtils.isEmpty(richItem.getImageUrl())) {
                viewholder.bizPhoto.setVisibility(View.VISIBLE);
                inflate(convertView, viewholder, richItem);
            } else if (richItem.getIconResource() != 0) {
                viewholder.bizPhoto.setVisibility(View.VISIBLE);

                // A tint of 0 means no tint is set, which selects category_tint on LOLLIPOP and
                // later or the primary color filter before that. Any other value is used as a
                // color resource id.
                int iconTint = richItem.getIconTint();
                if (iconTint == 0) {
                    // setImageTintList exists only from API 21, so older versions get a color
                    // filter instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ColorStateList colorStateList = ColorStateList.valueOf(context.getResources().getColor(R.color.category_tint));
                        viewholder.bizPhoto.setImageTintList(colorStateList);
                    } else {
                        viewholder.bizPhoto.setColorFilter(context.getResources().getColor(R.color.primary));
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ColorStateList colorStateList = ColorStateList.valueOf(context.getResources().getColor(iconTint));
                        viewholder.bizPhoto.setImageTintList(colorStateList);
                    } else {
                        viewholder.bizPhoto.setColorFilter(context.getResources().getColor(iconTint));
                    }
                }

                Picasso.with(PCCApplication.getInstance()).load(richItem.getIconResource())
                        .error(R.drawable.biz_nophoto)
                        .placeholder(R.drawable.biz_nophoto)
                        .into(viewholder.bizPhoto);
            } else {
                viewholder.bizPhoto.setVisibility(View.GONE);
            }
            viewholder.term.setText(richItem.getStyledTitle());
        }

        // Business rows never show the recent label. When the label is hidden its text is also
        // cleared, so a recycled row shows no stale text.
        if (recentTerms.contains(richItem.getTerm()) && type != RichSearchSuggestionType.BUSINESS) {
            viewholder.type.setVisibility(View.VISIBLE);
            viewholder.type.setText(context.getResources().getString(R.string.recent_search));
        } else {
            viewholder.type.setVisibility(View.GONE);
            viewholder.type.setText(null);
        }
        return convertView;
    }

    /**
     * One view type per suggestion type, so getView inflates and recycles the matching layout.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getRichSearchSuggestionType().ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // Counts every enum value, so each ordinal that getItemViewType can return falls within
        // the range the list expects.
        return RichSearchSuggestionType.values().length;
    }

    /**
     * Looks up the row's views once and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    class Viewholder {
        protected TextView term;
        protected TextView type;
        protected TextView biz_description;
        protected ImageView bizPhoto;

        public Viewholder(View view) {
            term = (TextView) view.findViewById(R.id.term);
            type = (TextView) view.findViewById(R.id.type);
            biz_description = (TextView) view.findViewById(R.id.biz_description);
            bizPhoto = (ImageView) view.findViewById(R.id.photo);

        }
    }
}
