/*
 * Renders location autocomplete predictions as list rows with a bold-highlighted title, an
 * optional description line and an optional type tag. getView reuses a recycled row when it gets
 * one. Otherwise it inflates list_item_search_suggestion and attaches a ButterKnife-bound holder
 * as the row's tag. The title and description are split from the prediction's terms. The tag comes
 * from the first AddressComponentType, in enum order, that the prediction carries and that has a
 * description.
 */
package com.ralvenia.spotlight.jalise.search;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralvenia.spotlight.jalise.R;
import com.ralvenia.spotlight.jalise.models.autocomplete.AutocompletePrediction;
import com.ralvenia.spotlight.jalise.models.autocomplete.AutocompleteTerm;
import com.ralvenia.spotlight.jalise.utils.MiscUtils;
import com.ralvenia.spotlight.jalise.utils.geolocation.AddressComponentType;

import java.util.List;

/**
 * Location suggestion adapter.
 */
public class LocationSuggestionAdapter extends GenericSuggestionAdapter<AutocompletePrediction> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated with a null parent, so layout parameters on the row's root are not applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_suggestion, null);
            convertView = view;
            convertView.setTag(new SearchAutocompleteViewHolder(view));
        }
        SearchAutocompleteViewHolder holder = (SearchAutocompleteViewHolder) convertView.getTag();
        AutocompletePrediction suggestion = getItem(position);
        String fullDescription = suggestion.getDescription();
        List<AutocompleteTerm> terms = suggestion.getTerms();

        String title = fullDescription, description = null;

        // With two or more terms, the first term's value becomes the title and the description is
        // the full text from the second term's offset. For example, 'Paris, France' with terms at
        // offsets 0 and 7 gives the title 'Paris' and the description 'France'. With fewer terms,
        // the whole description is the title and the description stays null.
        if (terms != null && terms.size() > 1) {
            title = terms.get(0).getValue();
            description = fullDescription.substring(terms.get(1).getOffset());
        }

        holder.title.setText(MiscUtils.applySpan(new StyleSpan(Typeface.BOLD), title, suggestion.getMatch(), false));
        String tag = getLocationTag(parent.getContext(), suggestion);
        MiscUtils.showTextViewIfNeeded(holder.description, description);
        MiscUtils.showTextViewIfNeeded(holder.tag, tag);

        return convertView;
    }

    private String getLocationTag(Context context, AutocompletePrediction suggestion) {
        if (suggestion.getTypes() != null) {
            List<AddressComponentType> types = AddressComponentType.getFromKeys(suggestion.getTypes());
            // Walks the enum values in declaration order. When several types match, the one
            // declared first wins, regardless of their order in the prediction.
            for (AddressComponentType type : AddressComponentType.values()) {
                if (types.contains(type) && type.hasDescription()) {
                    return context.getString(type.descriptionResource);
                }
            }
        }
        return null;
    }

    public static class SearchAutocompleteViewHolder {
        @Bind(R.id.txt_description)
        TextView description;

        @Bind(R.id.txt_tag)
        TextView tag;

        @Bind(R.id.txt_title)
        TextView title;

        public SearchAutocompleteViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
