/*
 * Holds a list of subject matters and their total item count, for paged results.
 */
package com.ralvenia.spotlight.jalise.managers;

import com.ralvenia.spotlight.jalise.models.SubjectMatter;

import java.util.List;

public class SubjectMatterResult {
    public List<SubjectMatter> subjectMatters;
    public int total_items;
}
