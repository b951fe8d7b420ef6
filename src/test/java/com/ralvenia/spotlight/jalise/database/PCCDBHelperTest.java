/*
 * Opens the writable database of PCCDBHelper under Robolectric. It checks that the database is at
 * version 2, is stored as spotlight.db, and contains every expected table.
 */
package com.ralvenia.spotlight.jalise.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PCCDBHelperTest {

    @Test
    public void createsSpotlightDatabaseWithItsTables() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new PCCDBHelper(context).getWritableDatabase();
        assertEquals(2, db.getVersion());
        assertTrue(context.getDatabasePath("spotlight.db").exists());
        Set<String> tables = new HashSet<>();
        // sqlite_master lists every schema object, and type='table' leaves out indexes, views and
        // triggers.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        for (String t : new String[]{"callerInfo", "reviews", "comments", "users", "subject_matters",
                "subject_matter_numbers", "UpdateSequenceNumbers", "notifications", "reviewRequestsFM"}) {
            // The table name is the assertion message, so a failure says which table is missing.
            assertTrue(t, tables.contains(t));
        }
        db.close();
    }
}
