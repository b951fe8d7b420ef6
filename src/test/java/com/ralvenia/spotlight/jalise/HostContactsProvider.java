package com.ralvenia.spotlight.jalise;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's contacts store (authority com.android.contacts), which Robolectric leaves out: raw contacts, their data
 * rows and the per-account settings, in memory. As on a device, the account_name / account_type query parameters
 * limit a query or delete to that account, other query parameters are ignored, and deleting a raw contact deletes its
 * data rows.
 */
public class HostContactsProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Installs a new, empty contacts store for the running test. */
    public static HostContactsProvider install() {
        return Robolectric.setupContentProvider(HostContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT,"
                + " display_name TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT, data2 TEXT, data3 TEXT)");
        db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String selection(Uri uri, String selection, String[] args, List<String> out) {
        if (args != null) out.addAll(Arrays.asList(args));
        StringBuilder where = new StringBuilder(TextUtils.isEmpty(selection) ? "1" : "(" + selection + ")");
        for (String column : new String[]{RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE}) {
            String value = uri.getQueryParameter(column);
            if (value != null && !"data".equals(table(uri))) {
                where.append(" AND ").append(column).append("=?");
                out.add(value);
            }
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> all = new ArrayList<>();
        String where = selection(uri, selection, args, all);
        return db.query(table(uri), projection, where, all.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<String> all = new ArrayList<>();
        int count = db.delete(table(uri), selection(uri, selection, args, all), all.toArray(new String[0]));
        db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<String> all = new ArrayList<>();
        return db.update(table(uri), values, selection(uri, selection, args, all), all.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
