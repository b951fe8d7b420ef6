package com.ralvenia.spotlight.jalise.utils;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.HashMap;

public class URLUtilities {
	public static final String encodingCharset = "UTF-8";
	/**
	 * Kept unescaped by encodeURIPath in addition to the characters Uri.encode always keeps.
	 */
	static final String EXTRA_LEGAL_CHARACTERS = ",;:$&+=" + "/@";
	
	/**
	 * Adds a query parameter to a URL that may already have 1..n parameters
	 * 
	 * @param url Base URL which could have existing params or no params
	 * @param name Name of the parameter to add
	 * @param value Value of the parameter to add
	 * @return The final URL with the parameter added
	 * @throws UnsupportedEncodingException 
	 */
	public static String addParameter(String url, String name, String value) throws UnsupportedEncodingException {
		// Start a new query or expand an existing one
		String prefix = url.indexOf('?') != -1 ? "&" : "?";
		
		return url + prefix
				+ URLEncoder.encode(name, encodingCharset) + "="
				+ URLEncoder.encode(value, encodingCharset);
	}

	/**
	 * Replaces spaces in the URL with %20.
	 */
	public static String encodeSpaces(String url) {
		return url.replace(" ", "%20");
	}
	
	/**
	 * Calls {@link Uri#encode(String, String)} using
	 * {@value #EXTRA_LEGAL_CHARACTERS} for the legal chars to be preserved
	 */
	public static String encodeURIPath(String url) {
		// '%' is not in the allowed set, so already escaped sequences are encoded again.
		return Uri.encode(url, EXTRA_LEGAL_CHARACTERS);
	}
	
	/**
	 * Encodes the given String and parses it into a {@code file://}
	 * {@link URI}.
	 * 
	 * Returns {@code null} if the string is empty.
	 * 
	 * @param path
	 *            file path
	 * @return a URI or {@code null}
	 */
	public static URI getFileUri(String path) {
			if (TextUtils.isEmpty(path)) {
				return null;
			}
			
			int pathPosition = path.startsWith("file://") ? 0 : 7;
			
			return URI.create(encodeURIPath(
					pathPosition > 0 ? "file://" + path : path));
	}
	
	/**
	 * Reads key-pair parameter values from a URL { http://<server>/service?key=value&key2=value }
	 */
	public static HashMap<String, String> getMapFromUrlQuery(String url) {
		final HashMap<String, String> result = new  HashMap<String, String>();

		if (!TextUtils.isEmpty(url)) {
			int questionPos = url.indexOf("?");
			
			if (questionPos != -1 && questionPos + 1 < url.length()) {
				String queryPart = url.substring(questionPos + 1);
				String[] params = queryPart.split("&");
	
				for(String param : params) {
					String[] kVPair = param.split("=");
					// Pairs without exactly one '=' are dropped, including "a", "a=" and "a=b=c";
					// values stay undecoded and a repeated key keeps its last value.
					if (kVPair.length == 2) {
						result.put(kVPair[0], kVPair[1]);
					}
				}
			}
		}
		
		return result;
	}
	
	public static String getRealImagePathFromURI(final Context context, final Uri contentUri) {
		CursorLoader cursorLoader = new CursorLoader(context, contentUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// loadInBackground runs on the calling thread, so this blocks until the query finishes.
		Cursor cursor = cursorLoader.loadInBackground();
		try {
			// Throws if the provider has no DATA column; only the first row is read.
			int count = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			return cursor.getString(count);
		} finally {
			cursor.close();
		}
	}
	
}
