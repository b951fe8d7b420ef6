/*
 * Single-method callback that receives a Category to refresh for.
 */
package com.ralvenia.spotlight.jalise;

import com.ralvenia.spotlight.jalise.models.Category;

public interface RefreshForCategory {
	void refreshForCategory(Category category);
}
