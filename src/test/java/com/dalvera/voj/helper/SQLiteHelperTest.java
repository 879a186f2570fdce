package com.dalvera.voj.helper;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    @Test
    public void createsJournalTableWithItsDefaults() {
        SQLiteDatabase db = new SQLiteHelper_v2(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("insert into operatingJournal_v2 (distance, purpose) values (?, ?)", new Object[]{12, "출장"});
        try (Cursor c = db.rawQuery("select distance, purpose, state, submit, saveMapPoint from operatingJournal_v2", null)) {
            c.moveToFirst();
            assertEquals(12, c.getInt(0));
            assertEquals("출장", c.getString(1));
            assertEquals(1, c.getInt(2));
            assertEquals(0, c.getInt(3));
            assertEquals(1, c.getInt(4));
        }
    }
}
