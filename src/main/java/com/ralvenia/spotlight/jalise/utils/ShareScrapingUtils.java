package com.ralvenia.spotlight.jalise.utils;

import android.util.Patterns;

import java.util.ArrayList;

/**
 * Utilities and constants for scraping url links
 */
public class ShareScrapingUtils {
    /**
     * Number of seconds to wait before checking a url again.
     */
    public static final float CHECK_URL_WAIT_TIME_SECONDS = 2;

    /**
     * String constants used for url scraping
     */
    public static final String ORIGINAL_URL = "originalUrl";
    public static final String ORIGINAL_IMAGE_URL = "originalImageUrl";
    public static final String CONTENT_URL = "contentUrl";
    public static final String CONTENT_TITLE = "contentTitle";
    public static final String CONTENT_SUMMARY = "contentSummary";
    public static final String CONTENT_IMAGES = "contentImages";
    public static final String CONTENT_ENTITY_URN = "contentEntityUrn";
    public static final String URL_PREVIEW_SUCCEEDED = "SUCCEEDED";
    public static final String URL_PREVIEW_FAILED = "FAILED";
    public static final String URL_PREVIEW_STILL_SCRAPING = "STILL_SCRAPING";
    public static final String URL_PREVIEW_SCRAPING_TIME = "linkedin_android_share_url_scraping_time";

    /**
     * @return A url as a string, if one exists in the input sequence.
     */
    public static String getUrlInString(CharSequence urlStr, ArrayList<String> excludeUrls) {
        // Returns null for null input, when no token looks like a URL, or when every URL found is
        // excluded.
        String urlInString = null;
        if (urlStr != null) {
            ArrayList<String> urls = new ArrayList<String>();
            String regex = "\\s+";

// Split the input sequence by whitespace, add all subsequences that match the url pattern to the urls list
            for (String s : urlStr.toString().split(regex)) {
                if (Patterns.WEB_URL.matcher(s).matches()) {
                    urls.add(s);
                }
            }

// Return the first non-excluded url found
            while (urls.size() > 0) {
                // excludeUrls must not be null once a URL has been found; the check is exact
                // string equality, and order of appearance decides which URL wins.
                if (!excludeUrls.contains(urls.get(0))) {
                    urlInString = urls.get(0);
                    break;
                } else {
                    urls.remove(0);
                }
            }
        }
        return urlInString;
    }
}
