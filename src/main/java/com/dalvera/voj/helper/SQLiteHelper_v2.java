/*
 * Defines the app's local SQLite schema at version 5, with a trip journal table, a location log
 * table and a debug log table. SQLiteOpenHelper compares the version stored in the database file
 * with DATABASE_VERSION and calls either onCreate or onUpgrade. onCreate drops any existing copies
 * of the three tables and rebuilds them from DDL assembled in one StringBuffer. onUpgrade brings a
 * file from versions 1 to 4 forward by creating missing tables and adding journal columns.
 */
package com.dalvera.voj.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper_v2 extends SQLiteOpenHelper {

	static final String TABLE_OPERATING_JOURNAL = "operatingJournal_v2"; // 운행일지
	static final String TABLE_LOCATION = "location"; // 운행 관련 LOCATION 로그
	static final String TABLE_DEBUG_LOG = "debugLog"; // 테스트 로그
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored version as
	 * oldVersion, and onUpgrade has branches only for 1 through 4.
	 */
	private static int DATABASE_VERSION = 5; // DB 버젼
	private static String DATABASE_NAME = "dalveraVoj_v2";

	/**
	 * The database is opened lazily by SQLiteOpenHelper on the first getReadableDatabase or
	 * getWritableDatabase call; the null argument selects the default cursor factory.
	 */
	SQLiteHelper_v2(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Drop failures are only logged, so table creation below still runs.
		try {
			db.execSQL("drop table if exists " + TABLE_OPERATING_JOURNAL);
			db.execSQL("drop table if exists " + TABLE_LOCATION);
			db.execSQL("drop table if exists " + TABLE_DEBUG_LOG);
		} catch (Exception e) {
			Log.d("test", "Exception in DROP_SQL", e);
		}

		// One buffer is reused for all three CREATE statements and cleared with setLength(0)
		// between them.
		StringBuffer sb = new StringBuffer();

		sb.append("create table if not exists ");
		sb.append(TABLE_OPERATING_JOURNAL + " ");
		sb.append("(");
		sb.append("seq integer primary key autoincrement,");
		sb.append("createTime integer,");
		sb.append("updateTime integer,");
		sb.append("department text default '',"); // 부서명
		sb.append("duty text default '',"); // 직책
		sb.append("name text default '',"); // 운전자
		sb.append("distance integer,"); // 거리
		sb.append("startDistance integer,"); // 출발_계기판
		sb.append("startDate integer,"); // 출발_날짜
		sb.append("startTime integer,"); // 출발_시간
		sb.append("startAddress text default '',"); // 출발_도로명주소
		sb.append("startPlace text default '',"); // 출발_사업장명
		sb.append("stopDistance integer,"); // 도착_계기판
		sb.append("stopTime integer,"); // 도착_시간
		sb.append("stopAddress text default '',"); // 도착_도로명주소
		sb.append("stopPlace text default '',"); // 도착_사업장명
		sb.append("purpose text default '',"); // 업무목적
		sb.append("startLatitude real,"); // 출발_위도
		sb.append("startLongitude real,"); // 출발_경도
		sb.append("stopLatitude real,"); // 도착_위도
		sb.append("stopLongitude real,"); // 도착_경도
		sb.append("bigo text default '',"); // 비고
		sb.append("mapPoints text default '',"); // 맵상 모든 좌표
		// Rows inserted without these columns get state 1, submit 0 and saveMapPoint 1.
		sb.append("state integer default 1,"); // 상태
		sb.append("uuid text,"); // UUID
		sb.append("carSeq integer," ); // 차량
		sb.append("submit integer default 0,"); // 전송 여부
		sb.append("saveMapPoint integer default 1,"); // mapPoints 저장 여부
		sb.append("hyundaiStartState text default '',");
		sb.append("hyundaiStopState text default '',");
		// This is the only column with no trailing comma, so a column added after it needs a comma
		// added here.
		sb.append("autoDrive integer default 0");
		sb.append(");");

		db.execSQL(sb.toString());

		// Without this reset the location DDL would be appended to the journal statement and
		// execSQL would fail.
		sb.setLength(0);

		sb.append("create table if not exists ");
		sb.append(TABLE_LOCATION + " ");
		sb.append("(");
		sb.append("latitude real,"); // 위도
		sb.append("longitude integer,"); // 경도
		sb.append("time integer"); // 시간
		sb.append(");");

		db.execSQL(sb.toString());

        sb.setLength(0);

        sb.append("create table if not exists ");
        sb.append(TABLE_DEBUG_LOG + " ");
        sb.append("(");
        sb.append("seq integer primary key autoincrement,");
        sb.append("eventTime integer,"); // 이벤트 시간
        sb.append("updateTime integer,"); // 갱신 시간
        sb.append("eventState text default '',"); // 이벤트 상태
        sb.append("bigo text default ''"); // 비고
        sb.append(");");
        db.execSQL(sb.toString());
	}

	/**
	 * ALTER TABLE ADD throws if the column already exists, so each branch lists only the columns
	 * missing at that version: version 1 also lacks autoDrive, while versions 2 to 4 are expected
	 * to have it already.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion == 1){
			// "if not exists" keeps these creates from failing when the table is already present.
			db.execSQL("create table if not exists " + TABLE_LOCATION + " (latitude real,longitude integer,time integer);");
			db.execSQL("ALTER TABLE " + TABLE_OPERATING_JOURNAL + " ADD autoDrive integer default 0");
			db.execSQL("ALTER TABLE " + TABLE_OPERATING_JOURNAL + " ADD hyundaiStartState text default ''");
			db.execSQL("ALTER TABLE " + TABLE_OPERATING_JOURNAL + " ADD hyundaiStopState text default ''");
            // This debugLog DDL repeats onCreate's, so column changes must be made in both places.
            db.execSQL("create table if not exists debugLog (seq integer primary key autoincrement, eventTime integer,updateTime integer, eventState text default '', bigo text default '');");
		} else if(oldVersion == 2) {
			db.execSQL("create table if not exists " + TABLE_LOCATION + " (latitude real,longitude integer,time integer);");
			db.execSQL("ALTER TABLE " + TABLE_OPERATING_JOURNAL + " ADD hyundaiStartState text default ''");
			db.execSQL("ALTER TABLE " + TABLE_OPERATING_JOURNAL + " ADD hyundaiStopState text default ''");

			db.execSQL("create table if not exists debugLog (seq integer primary key autoincrement, eventTime integer,updateTime integer, eventState text default '', bigo text default '');");
		} else if(oldVersion == 3){
			db.execSQL("create table if not exists " + TABLE_LOCATION + " (latitude real,longitude integer,time integer);");
			db.execSQL("ALTER TABLE " + TABLE_OPERATING_JOURNAL + " ADD hyundaiStartState text default ''");
			db.execSQL("ALTER TABLE " + TABLE_OPERATING_JOURNAL + " ADD hyundaiStopState text default ''");

			db.execSQL("create table if not exists debugLog (seq integer primary key autoincrement, eventTime integer,updateTime integer, eventState text default '', bigo text default '');");
		}
		else if(oldVersion == 4){
			db.execSQL("create table if not exists " + TABLE_LOCATION + " (latitude real,longitude integer,time integer);");
			db.execSQL("ALTER TABLE " + TABLE_OPERATING_JOURNAL + " ADD hyundaiStartState text default ''");
			db.execSQL("ALTER TABLE " + TABLE_OPERATING_JOURNAL + " ADD hyundaiStopState text default ''");
			db.execSQL("create table if not exists debugLog (seq integer primary key autoincrement, eventTime integer,updateTime integer, eventState text default '', bigo text default '');");
		}
	}

}
