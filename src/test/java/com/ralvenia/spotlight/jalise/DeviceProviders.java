package com.ralvenia.spotlight.jalise;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The device's own providers, which Robolectric leaves out: the call log (call_log), SMS (sms) and contacts
 * (com.android.contacts, and the old "contacts" phone filter), held in one in-memory database with the columns of
 * their contracts. A test puts rows in them through the contract URIs, as the phone's apps would.
 * register() in a test's @Before.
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
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT)");
        // A contact per raw contact; its phone and e-mail rows carry the contact's id and name.
        db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, display_name, NULL AS photo_thumb_uri, NULL AS photo_uri,"
                + " EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
                + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM raw_contacts r");
        db.execSQL("CREATE VIEW data_view AS SELECT d.*, r.contact_id, r.display_name FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
        return true;
    }

    private static String table(Uri uri) {
        String authority = uri.getAuthority();
        String path = uri.getPath();
        if ("call_log".equals(authority)) return "calls";
        if ("sms".equals(authority)) return "sms";
        if (path.startsWith("/raw_contacts")) return "raw_contacts";
        if (path.startsWith("/contacts")) return "contacts";
        return "data";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        String path = uri.getPath();
        if ("contacts".equals(uri.getAuthority())) {
            // contacts/phones/filter/<number>: the contacts with that number
            return db.query("data_view", new String[]{"contact_id AS _id"}, "mimetype = ? AND data1 = ?",
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, uri.getLastPathSegment()}, null, null, null);
        }
        if ("data".equals(table)) {
            String kind = path.startsWith("/data/phones") ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    : path.startsWith("/data/emails") ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE : null;
            if (kind != null) {
                selection = "mimetype = '" + kind + "'" + (selection == null ? "" : " AND (" + selection + ")");
            }
            table = "data_view";
        }
        if ("raw_contacts".equals(table) && uri.getQueryParameter("account_type") != null) {
            selection = "account_name = ? AND account_type = ?";
            selectionArgs = new String[]{uri.getQueryParameter("account_name"), uri.getQueryParameter("account_type")};
        }
        if (sortOrder != null) sortOrder = sortOrder.replace("COLLATE LOCALIZED", "");
        Cursor cursor = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if ("raw_contacts".equals(table) && !values.containsKey("contact_id")) {
            values.put("contact_id", db.compileStatement("SELECT IFNULL(MAX(contact_id), 0) + 1 FROM raw_contacts").simpleQueryForLong());
        }
        long id = db.insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
