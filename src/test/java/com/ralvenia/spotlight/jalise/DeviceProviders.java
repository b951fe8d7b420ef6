package com.ralvenia.spotlight.jalise;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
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
 * The device's own providers, which Robolectric leaves out: the call log (call_log), SMS (sms) and contacts
 * (com.android.contacts: raw contacts, their data rows, the per-account settings; and the old "contacts" phone
 * filter and person photo), held in one in-memory database with the columns of their contracts. As on a device, a URI ending in a row
 * id reads that row, contacts/filter/<text> gives the contacts whose name or a number or address holds the text, the
 * account_name / account_type query parameters limit raw contacts and settings to that account (other query
 * parameters are ignored), and deleting a raw contact deletes its data rows. A test puts rows in them through the
 * contract URIs, as the phone's apps would. register() in a test's @Before.
 */
public class DeviceProviders extends ContentProvider {
    private SQLiteDatabase db;

    public static void register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "call_log;sms;com.android.contacts;contacts";
        Robolectric.buildContentProvider(DeviceProviders.class).create(info);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, numbertype INTEGER, date INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, person TEXT, date INTEGER, type INTEGER, body TEXT)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, account_name TEXT,"
                + " account_type TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data15 BLOB)");
        db.execSQL("CREATE TABLE settings (account_name TEXT, account_type TEXT, ungrouped_visible INTEGER)");
        // A contact per raw contact; its phone and e-mail rows carry the contact's id and name.
        db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, NULL AS photo_thumb_uri, NULL AS photo_uri,"
                + " EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
                + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM raw_contacts r");
        db.execSQL("CREATE VIEW data_view AS SELECT d.*, r.contact_id, r.display_name FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
        return true;
    }

    private static String table(Uri uri) {
        String authority = uri.getAuthority();
        if ("call_log".equals(authority)) return "calls";
        if ("sms".equals(authority)) return "sms";
        return uri.getPathSegments().get(0);
    }

    /** The selection, and its arguments in args, with the row id of <table>/<id> and the account of the query parameters. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        List<String> segments = uri.getPathSegments();
        boolean perAccount = "raw_contacts".equals(table(uri)) || "settings".equals(table(uri));
        if (segments.size() == 2 && TextUtils.isDigitsOnly(segments.get(1))) {
            selection = and(selection, "_id = ?");
            args.add(segments.get(1));
        }
        for (String column : new String[]{RawContacts.ACCOUNT_NAME, RawContacts.ACCOUNT_TYPE}) {
            String value = uri.getQueryParameter(column);
            if (value != null && perAccount) {
                selection = and(selection, column + " = ?");
                args.add(value);
            }
        }
        return selection;
    }

    private static String and(String selection, String clause) {
        return TextUtils.isEmpty(selection) ? clause : "(" + selection + ") AND " + clause;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        String path = uri.getPath();
        if ("contacts".equals(uri.getAuthority())) {
            // contacts/people/<person>/photo: the photo of that person (a raw contact)
            if (path.endsWith("/photo")) {
                return db.query("data", new String[]{"data15 AS data"}, "mimetype = ? AND raw_contact_id = ?",
                        new String[]{ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, uri.getPathSegments().get(1)}, null, null, null);
            }
            // contacts/phones/filter/<number>: the phones with that number, each with its person
            return db.query("data", new String[]{"_id", "raw_contact_id AS person"}, "mimetype = ? AND data1 = ?",
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment()}, null, null, null);
        }
        List<String> args = new ArrayList<>();
        selection = where(uri, selection, selectionArgs, args);
        if ("data".equals(table)) {
            String kind = path.startsWith("/data/phones") ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    : path.startsWith("/data/emails") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE : null;
            if (kind != null) {
                selection = and(selection, "mimetype = '" + kind + "'");
            }
            table = "data_view";
        }
        if (path.startsWith("/contacts/filter")) {
            String text = uri.getPathSegments().size() > 2 ? uri.getLastPathSegment() : "";
            selection = and(selection, "? <> '' AND (display_name LIKE ? OR _id IN (SELECT contact_id FROM data_view WHERE data1 LIKE ?))");
            args.addAll(Arrays.asList(text, "%" + text + "%", "%" + text + "%"));
        }
        if (sortOrder != null) sortOrder = sortOrder.replace("COLLATE LOCALIZED", "");
        Cursor cursor = db.query(table, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if ("raw_contacts".equals(table) && !values.containsKey("contact_id")) {
            values.put("contact_id", db.compileStatement("SELECT IFNULL(MAX(contact_id), 0) + 1 FROM raw_contacts").simpleQueryForLong());
        }
        long id = db.insertOrThrow(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        int count = db.delete(table(uri), where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
        db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)");
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        return db.update(table(uri), values, where(uri, selection, selectionArgs, args), args.toArray(new String[0]));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
