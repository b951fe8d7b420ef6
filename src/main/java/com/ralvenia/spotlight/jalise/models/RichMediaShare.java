/*
 * Mutable holder for a share post, made of post text, visibility, content details, an entity urn
 * and id, two flags and a twitter handle. It can be built empty or from a JSONObject. The JSON
 * constructor reads only visibility, postText and submitForReview and leaves every other field
 * null. The two flags are Boolean objects that start null, so "not set" stays distinct from false.
 */
package com.ralvenia.spotlight.jalise.models;

import org.json.JSONObject;

public class RichMediaShare {
    private String visibility;
    private String postText;
    private String contentTitle;
    private String contentSummary;
    private String contentUrl;
    private String contentImage;
    private String contentEntityUrn;
    private String contentEntityId;
    /**
     * Callers must check these flags for null before unboxing them, since their getters return the
     * Boolean itself.
     */
    private Boolean needsScraping = null;
    private Boolean submitForReview = null;
    private String twitterHandle;

    public RichMediaShare() {
    }

    public RichMediaShare(JSONObject json) {
        // optString gives an empty string for a missing key, so these two fields end up non-null
        // after this constructor, even when the key is absent.
        this.visibility = json.optString("visibility");
        this.postText = json.optString("postText");

        // Only a real JSON boolean is taken. A string "true" or the number 1 leaves
        // submitForReview null, the same as a missing key.
        Object objSubmitForReview = json.opt("submitForReview");
        if (objSubmitForReview != null && objSubmitForReview instanceof Boolean) {
            // The value is unboxed to boolean and then boxed back into the Boolean field.
            this.submitForReview = ((Boolean) objSubmitForReview).booleanValue();
        }
    }

    public String getContentEntityId() {
        return contentEntityId;
    }

    public String getContentEntityUrn() {
        return contentEntityUrn;
    }

    public String getContentImage() {
        return contentImage;
    }

    public String getContentSummary() {
        return contentSummary;
    }

    public String getContentTitle() {
        return contentTitle;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public Boolean getNeedsScraping() {
        return needsScraping;
    }

    public String getPostText() {
        return postText;
    }

    public Boolean getSubmitForReview() {
        return submitForReview;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setContentEntityId(String contentEntityId) {
        this.contentEntityId = contentEntityId;
    }

    public void setContentEntityUrn(String contentEntityUrn) {
        this.contentEntityUrn = contentEntityUrn;
    }

    public void setContentImage(String contentImage) {
        this.contentImage = contentImage;
    }

    public void setContentSummary(String contentSummary) {
        this.contentSummary = contentSummary;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setNeedsScraping(Boolean needsScraping) {
        this.needsScraping = needsScraping;
    }

    public void setPostText(String postText) {
        this.postText = postText;
    }

    public void setSubmitForReview(Boolean submitForReview) {
        this.submitForReview = submitForReview;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
}
