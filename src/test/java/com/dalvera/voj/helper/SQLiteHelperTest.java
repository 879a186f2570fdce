/*
 * Checks the journal database: SQLiteHelper_v2 creates operatingJournal_v2 with column defaults,
 * and DBHelper_v2 opens a database file marked as version 1 without the newer columns and can
 * still start a journal and record its start state.
 */
package com.dalvera.voj.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvera.voj.param.SetOperatingJournalParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    @Test
    public void createsJournalTableWithItsDefaults() {
        SQLiteDatabase db = new SQLiteHelper_v2(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Only distance and purpose are given, so state, submit and saveMapPoint must come from
        // column defaults.
        db.execSQL("insert into operatingJournal_v2 (distance, purpose) values (?, ?)", new Object[]{12, "출장"});
        try (Cursor c = db.rawQuery("select distance, purpose, state, submit, saveMapPoint from operatingJournal_v2", null)) {
            c.moveToFirst();
            assertEquals(12, c.getInt(0));
            assertEquals("출장", c.getString(1));
            // Defaults expected: state 1, submit 0, saveMapPoint 1.
            assertEquals(1, c.getInt(2));
            assertEquals(0, c.getInt(3));
            assertEquals(1, c.getInt(4));
        }
    }

    /** 버전 1 로 쓰인 기기의 DB (자동 운행, 현대 커넥티드카 상태 열이 아직 없다) 를 열어도 운행을 시작하고 읽고 그 상태를 적는다. */
    @Test
    public void versionOneDatabaseIsUpgradedToTheCurrentColumns() {
        Application app = RuntimeEnvironment.getApplication();
        // The same database name the app's helper opens, so DBHelper_v2 finds this hand-made file.
        File file = app.getDatabasePath("dalveraVoj_v2");
        // The databases directory may not exist yet; openOrCreateDatabase needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table operatingJournal_v2 (seq integer primary key autoincrement, createTime integer, updateTime integer, department text default '',"
                + " duty text default '', name text default '', distance integer, startDistance integer, startDate integer, startTime integer,"
                + " startAddress text default '', startPlace text default '', stopDistance integer, stopTime integer, stopAddress text default '',"
                + " stopPlace text default '', purpose text default '', startLatitude real, startLongitude real, stopLatitude real, stopLongitude real,"
                + " bigo text default '', mapPoints text default '', state integer default 1, uuid text, carSeq integer, submit integer default 0,"
                + " saveMapPoint integer default 1)");
        // Sets the SQLite user_version to 1, so a SQLiteOpenHelper with a higher version runs its
        // upgrade on open.
        old.setVersion(1);
        // Closed so the helper opens the file itself and applies the upgrade.
        old.close();

        DBHelper_v2 db = new DBHelper_v2(app);
        int seq = db.setOperatingJournalStart(new SetOperatingJournalParam(), false);
        // Writes the start state into a column the version 1 table lacked, so this works only if
        // the upgrade added it.
        db.setHyundaiStart(seq, "req-1");
        assertEquals("req-1", db.getStartedOperatingJournal().getHyundaiStartState());
    }
}
