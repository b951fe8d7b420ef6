/*
 * One entry in a search suggestion list. It comes from a subject matter search result, a category
 * or an explore quick search, or else from raw type, term, alias and title values. Each
 * constructor sets both the type enum and its string form, copies title and alias from its source,
 * and keeps a reference to that source. References to the other source kinds stay null, so callers
 * should pick the getter that matches getRichSearchSuggestionType. The enum maps each type to a
 * lowercase string and parses unknown text as BUSINESS.
 */
package com.ralvenia.spotlight.jalise.models;

import android.text.SpannableString;

public class RichSearchSuggestion {
    protected SpannableString mStyledTitle;
    protected String mTitle;
    protected String mAlias;
    protected String mTerm;
    protected String mImageUrl;
    protected int mIconResource;
    protected int mIconTint;

    protected String mSuggestionTypeString;

    /**
     * Each constructor sets at most one of these three references, chosen by the type it assigns.
     */
    protected SubjectMatterSearchResult subjectMatter;
    protected ExploreQuickSearch exploreQuickSearch;
    protected Category category;
    protected RichSearchSuggestionType mRichSearchSuggestionType;

    public RichSearchSuggestion() {
    }

    /**
     * For BUSINESS, the subject matter name becomes the title and its description the alias. Term
     * and image url stay null.
     */
    public RichSearchSuggestion(SubjectMatterSearchResult subjectMatter) {
        mSuggestionTypeString = RichSearchSuggestionType.BUSINESS.mTypeAsString;
        mRichSearchSuggestionType = RichSearchSuggestionType.BUSINESS;

        mTitle = subjectMatter.getSubjectmattername();
        mAlias = subjectMatter.getDescription();
        mIconResource = 0;
        mIconTint = 0;

        this.subjectMatter = subjectMatter;
    }

    /**
     * For CATEGORY, the icon resource and tint keep their default of 0.
     */
    public RichSearchSuggestion(Category category) {
        mSuggestionTypeString = RichSearchSuggestionType.CATEGORY.mTypeAsString;
        mRichSearchSuggestionType = RichSearchSuggestionType.CATEGORY;

        mAlias = category.getAlias();
        mTitle = category.getTitle();

        this.category = category;
    }

    /**
     * For EXPLORE_TYPE, the short name becomes the alias and the long name the title. Icon and
     * tint come from the quick search.
     */
    public RichSearchSuggestion(ExploreQuickSearch richSuggestion) {
        mSuggestionTypeString = RichSearchSuggestionType.EXPLORE_TYPE.mTypeAsString;
        mRichSearchSuggestionType = RichSearchSuggestionType.EXPLORE_TYPE;

        mAlias = richSuggestion.getShortName();
        mTitle = richSuggestion.getLongName();
        mIconResource = richSuggestion.getIcon();
        mIconTint = richSuggestion.getColor();

        this.exploreQuickSearch = richSuggestion;
    }

    /**
     * type must not be null, because its string form is read at once. No source object is kept, so
     * all three source getters return null.
     */
    public RichSearchSuggestion(RichSearchSuggestionType type, String term, String alias, String title) {
        mSuggestionTypeString = type.mTypeAsString;
        mRichSearchSuggestionType = type;
        mTerm = term;
        mAlias = alias;
        mTitle = title;
    }

    public String getSuggestionTypeString() {
        return mSuggestionTypeString;
    }

    /**
     * No constructor sets the styled title, so getStyledTitle returns null until this is called,
     * and setTitle does not update it.
     */
    public void setStyledTitle(SpannableString styledTitle) {
        this.mStyledTitle = styledTitle;
    }

    public void setTitle(final String title) {
        this.mTitle = title;
    }

    public String getAlias() {
        return mAlias;
    }

    public String getTitle() {
        return mTitle;
    }

    public SpannableString getStyledTitle() {
        return mStyledTitle;
    }

    public String getTerm() {
        return mTerm;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getIconTint() {
        return mIconTint;
    }

    public int getIconResource() {
        return mIconResource;
    }

    public SubjectMatterSearchResult getSubjectMatter() {
        return subjectMatter;
    }

    public ExploreQuickSearch getExploreQuickSearch() {
        return exploreQuickSearch;
    }

    public Category getCategory() {
        return category;
    }

    public RichSearchSuggestionType getRichSearchSuggestionType() {
        return mRichSearchSuggestionType;
    }

    /**
     * Wraps typed text as a BUSINESS suggestion. For example, "pizza" gives term and title
     * "pizza", with alias and every source reference null.
     */
    public static RichSearchSuggestion instantiateCommonSuggestion(String term) {
        RichSearchSuggestion result = new RichSearchSuggestion();
        result.mTerm = term;
        result.mTitle = term;
        result.mSuggestionTypeString = RichSearchSuggestionType.BUSINESS.mTypeAsString;
        result.mRichSearchSuggestionType = RichSearchSuggestionType.BUSINESS;

        return result;
    }

    public enum RichSearchSuggestionType {
        BUSINESS("business"),
        CATEGORY("category"),
        EXPLORE_TYPE("explore");

        private final String mTypeAsString;

        private RichSearchSuggestionType(String type) {
            this.mTypeAsString = type;
        }

        /**
         * Matching ignores case, so "Category" gives CATEGORY. Unknown text, and null, since
         * equalsIgnoreCase(null) is false, fall back to BUSINESS.
         */
        private static RichSearchSuggestionType parseRichSearchSuggestionType(String text) {
            for (RichSearchSuggestionType b : RichSearchSuggestionType.values()) {
                if (b.mTypeAsString.equalsIgnoreCase(text)) {
                    return b;
                }
            }

            return RichSearchSuggestionType.BUSINESS;
        }
    }
}
