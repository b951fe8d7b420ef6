package com.ralvenia.spotlight.jalise.search;

import com.ralvenia.spotlight.jalise.search.utils.ClearableAdapter;

/**
 * A list adapter of suggestion rows, such as GenericSuggestionAdapter and the
 * PaddedSuggestionAdapter that adds spacer rows at its edges. Either can be emptied in one call.
 */
public interface EdgeItemAdapter extends ClearableAdapter {
}
