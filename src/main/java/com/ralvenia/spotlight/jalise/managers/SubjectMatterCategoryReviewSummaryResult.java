/*
 * Holds a list of subject-matter category review summaries and their total item count, for paged
 * loading.
 */
package com.ralvenia.spotlight.jalise.managers;

import com.ralvenia.spotlight.jalise.models.SubjectMatterCategoryReviewSummary;

import java.util.List;

public class SubjectMatterCategoryReviewSummaryResult {
    public List<SubjectMatterCategoryReviewSummary> list;
    public int total_items;
}
