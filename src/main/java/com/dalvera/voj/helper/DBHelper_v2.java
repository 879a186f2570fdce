/*
 * Stores and reads the app's local SQLite records: debug logs, a buffered list of locations, and
 * trip journals in the operatingJournal_v2 table. Methods that touch the database open a fresh
 * SQLiteHelper_v2, do their work and close it again; between dbOpen and dbClose they share only
 * the context and the two connection fields. A journal row is inserted with state 0 by
 * setOperatingJournalStart. The address, map-point and stop methods then fill it in, matched on
 * seq, and it gets state 1 at stop. The listing queries return only state 1 rows, while rows with
 * submit=1 are picked up by the submit-ready queries. Map points are kept as Gson JSON text and
 * turned back into lists in parseOperatingJournal.
 */
package com.dalvera.voj.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalvera.voj.param.SetOperatingJournalParam;
import com.dalvera.voj.preference.RegisterPreference_v2;
import com.dalvera.voj.type.DebugLog;
import com.dalvera.voj.type.MyLocation;
import com.dalvera.voj.type.OperatingJournal;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DBHelper_v2 {

    /**
     * Kept for building each new SQLiteHelper_v2 and for reading the registered user in
     * getDebugLogs.
     */
    private Context context;
    /**
     * Reassigned by every dbOpen and closed by dbClose, so it holds a live helper only between
     * those two calls inside one method.
     */
    private SQLiteHelper_v2 sqliteHelper;
    private SQLiteDatabase db;

    public DBHelper_v2(Context context){
        this.context = context;
    }

    /**
     * Creates a new helper on each call and takes its handle from getReadableDatabase; every
     * insert, update and delete in this class goes through the handle stored in db.
     */
    private void dbOpen() {
        sqliteHelper = new SQLiteHelper_v2(context);
        db = sqliteHelper.getReadableDatabase();
    }

    /**
     * Closes the handle and then the helper that opened it, ending the connection made by the
     * matching dbOpen.
     */
    private void dbClose() {
        db.close();
        sqliteHelper.close();
    }

    /**
     * 로그 추가
     * @param eventState
     * @param bigo
     */
    void addDebugLog(String eventState, String bigo){
        dbOpen();
        ContentValues contentValue = new ContentValues();
        // Event time is stored in whole seconds, unlike the millisecond times in the journal
        // table; for example 12345678 ms becomes 12345.
        long eventTime = System.currentTimeMillis()/1000;
        contentValue.put("eventTime", eventTime);
        contentValue.put("eventState", eventState);
        contentValue.put("bigo", bigo);
        db.insert("debugLog",null,contentValue);
        dbClose();
    }

    /**
     * Returns every debug log row in the table's natural order, or an empty list when there are
     * none.
     */
    public List<DebugLog> getDebugLogs(){
        dbOpen();
        List<DebugLog> debugLogs = new ArrayList<DebugLog>();
        String QRY = "SELECT * FROM debugLog";
        Cursor cursor = db.rawQuery(QRY, null);
        if(cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DebugLog debugLog = new DebugLog();
                debugLog.setSeq(cursor.getLong(cursor.getColumnIndex("seq")));
                debugLog.setEventTime(cursor.getLong(cursor.getColumnIndex("eventTime")));
                debugLog.setEventState(cursor.getString(cursor.getColumnIndex("eventState")));
                debugLog.setBigo(cursor.getString(cursor.getColumnIndex("bigo")));
                // The user uid is not a debugLog column; it is read from the registration
                // preferences for each row, so every entry carries the currently registered user.
                debugLog.setUserUid(RegisterPreference_v2.getUser(context).getUid());
                debugLogs.add(debugLog);
            }
        }
        cursor.close();
        dbClose();
        return debugLogs;
    }

    public void removeDebugLogs() {
        dbOpen();
        // An empty where clause makes delete remove all rows of the table.
        db.delete("debugLog", "", null);
        dbClose();
    }

    /**
     * Replaces the stored location list: all old rows go first, then each given location is
     * inserted as its own row.
     */
    public void setLocations(List<MyLocation> locations) {

        // Must run before dbOpen here, because removeLocations opens and closes its own connection
        // through the same fields and would close the handle this method is about to write with.
        removeLocations();

        dbOpen();
        for(MyLocation location : locations) {
            ContentValues contentValue = new ContentValues();
            contentValue.put("latitude", location.getLatitude());
            contentValue.put("longitude", location.getLongitude());
            contentValue.put("time", location.getTime());
            db.insert("location", null, contentValue);
        }
        dbClose();
    }

    /**
     * Appends a single location row with its coordinates and time.
     */
    void addLocation(MyLocation location) {
        dbOpen();
        ContentValues contentValue = new ContentValues();
        contentValue.put("latitude", location.getLatitude());
        contentValue.put("longitude", location.getLongitude());
        contentValue.put("time", location.getTime());
        db.insert("location", null, contentValue);

        dbClose();
    }

    void removeLocations() {
        dbOpen();
        db.delete("location", "", null);
        dbClose();
    }

    /**
     * Returns all stored locations sorted by time from oldest to newest, or an empty list.
     */
    public List<MyLocation> getLocations() {
        dbOpen();
        String QRY;

        QRY = "SELECT * FROM location ORDER BY time ASC";

        List<MyLocation> locations = new ArrayList<MyLocation>();
        Cursor cursor = db.rawQuery(QRY, null);
        if(cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                MyLocation myLocation = new MyLocation();
                myLocation.setLatitude(cursor.getDouble(cursor.getColumnIndex("latitude")));
                myLocation.setLongitude(cursor.getDouble(cursor.getColumnIndex("longitude")));
                myLocation.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                locations.add(myLocation);
            }
        }
        cursor.close();

        dbClose();
        return locations;
    }

    /**
     * Returns the submit-ready journal with the smallest seq, the oldest one waiting, or null when
     * no row has submit=1 or the row can't be parsed.
     */
    public OperatingJournal getSubmitReadyOperatingJournal() {
        dbOpen();
        OperatingJournal operatingJournal = null;
        String qry = "SELECT * FROM operatingJournal_v2 WHERE submit=1 ORDER BY seq ASC LIMIT 1";
        Cursor cursor = db.rawQuery(qry, null);
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            operatingJournal = parseOperatingJournal(cursor);
        }
        cursor.close();

        dbClose();
        return operatingJournal;
    }

    /**
     * Same as getSubmitReadyOperatingJournal but orders by seq descending, so it returns the most
     * recently inserted submit-ready journal.
     */
    public OperatingJournal getNewestSubmitReadyOperatingJournal() {
        dbOpen();
        OperatingJournal operatingJournal = null;
        String qry = "SELECT * FROM operatingJournal_v2 WHERE submit=1 ORDER BY seq DESC LIMIT 1";
        Cursor cursor = db.rawQuery(qry, null);
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            operatingJournal = parseOperatingJournal(cursor);
        }
        cursor.close();

        dbClose();
        return operatingJournal;
    }

    /**
     * Returns the in-progress journal (state 0) with the smallest seq, or null if none.
     */
    public OperatingJournal getStartedOperatingJournal() {
        dbOpen();
        OperatingJournal operatingJournal = null;
        String qry = "SELECT * FROM operatingJournal_v2 WHERE state=0 ORDER BY seq ASC LIMIT 1";
        Cursor cursor = db.rawQuery(qry, null);
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            operatingJournal = parseOperatingJournal(cursor);
        }
        cursor.close();

        dbClose();
        return operatingJournal;
    }

    /**
     * Deletes every row with state 0, passed as a bound argument; setOperatingJournalStart calls
     * it first, so a start through that method leaves only the new row in state 0.
     */
    private void removeStartedOperatingJournal() {
        //기존에 진행중이던 운행일지가 있다면 삭제
        dbOpen();

        String whereClause = "state=?";
        String[] whereArgs = { "0" };

        db.delete("operatingJournal_v2", whereClause, whereArgs);
        dbClose();
    }

    /**
     * Drops any previous in-progress rows, inserts one with state 0 and the start fields from
     * param, and returns the new row's seq, or 0 if it could not be read.
     */
    public int setOperatingJournalStart(SetOperatingJournalParam param, boolean isAutoDrive) {
        removeStartedOperatingJournal();

        dbOpen();
        ContentValues contentValue = new ContentValues();
        // createTime and updateTime come from two separate clock reads, so they can differ
        // slightly.
        contentValue.put("createTime", System.currentTimeMillis());
        contentValue.put("updateTime", System.currentTimeMillis());
        contentValue.put("department", param.getDepartment());
        contentValue.put("duty", param.getDuty());
        contentValue.put("name", param.getName());
        contentValue.put("startDistance", param.getStartDistance());
        contentValue.put("startDate", param.getStartDate());
        contentValue.put("startTime", param.getStartTime());
        contentValue.put("purpose", param.getPurpose());
        contentValue.put("bigo", "");
        contentValue.put("state", 0);
        contentValue.put("uuid", param.getUuid());
        contentValue.put("carSeq", param.getCarSeq());
        // autoDrive is written only when true; otherwise the column is left out of the insert and
        // keeps the table's default.
        if(isAutoDrive)
            contentValue.put("autoDrive", 1);
        db.insert("operatingJournal_v2",null,contentValue);

        //입력된 시퀀스를 가져옴
        int seq = 0;
        // last_insert_rowid is tracked per connection, so this query has to run on the same db
        // handle as the insert and before dbClose.
        String qry = "SELECT last_insert_rowid()";
        Cursor cursor = db.rawQuery(qry, null);
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            seq = cursor.getInt(0);
        }
        cursor.close();

        dbClose();
        return seq;
    }

    /**
     * 운행일지 종료
     * @param param
     */
    public void setOperatingJournalStop(SetOperatingJournalParam param) {
        // Finishes the journal whose seq is in param: it sets the stop fields, the map points as
        // JSON and state 1, which makes the row visible to getOperatingJournals.
        dbOpen();

        Gson gson = new Gson();
        // The map points become a Gson JSON text column; parseOperatingJournal reads it back with
        // a MyLocation list type.
        String mapPoints = gson.toJson(param.getMapPoints());

        //기존에 저장된 운행 기록 업데이트
        ContentValues contentValue = new ContentValues();
        contentValue.put("updateTime", System.currentTimeMillis());
        contentValue.put("distance", param.getDistance());
        contentValue.put("stopDistance", param.getStopDistance());
        contentValue.put("stopTime", param.getStopTime());
        contentValue.put("mapPoints", mapPoints);
        contentValue.put("state", 1);

        // Purpose is overwritten only when param has a non-empty one, so a purpose set at start
        // survives a stop without one.
        if(!TextUtils.isEmpty(param.getPurpose()))
            contentValue.put("purpose", param.getPurpose());

        String whereClause = "seq=?";
        String[] whereArgs = { String.valueOf(param.getSeq()) };
        // Rows are matched by seq passed as a string argument; if no row has that seq, nothing
        // changes.
        db.update("operatingJournal_v2", contentValue, whereClause, whereArgs);

        dbClose();
    }

    /**
     * Stores requestId as the start-side request state of the journal with this seq; nothing else
     * on the row changes, not even updateTime.
     */
    public void setHyundaiStart(long seq, String requestId) {
        dbOpen();

        ContentValues contentValue = new ContentValues();
        contentValue.put("hyundaiStartState", requestId);

        String whereClause = "seq=?";
        String[] whereArgs = { String.valueOf(seq) };
        db.update("operatingJournal_v2", contentValue, whereClause, whereArgs);

        dbClose();
    }

    /**
     * Same as the method above, but writes the stop-side request state column.
     */
    public void setHyundaiStop(long seq, String requestId) {
        dbOpen();

        ContentValues contentValue = new ContentValues();
        contentValue.put("hyundaiStopState", requestId);

        String whereClause = "seq=?";
        String[] whereArgs = { String.valueOf(seq) };
        db.update("operatingJournal_v2", contentValue, whereClause, whereArgs);

        dbClose();
    }

    /**
     * 운행시작 주소
     * @param startAddress
     * @param seq
     */
    public void setOperatingJournalStartAddress(String startAddress, double latitude, double longitude, long seq) {
        // Saves the start address text and its coordinates on the journal with this seq and
        // refreshes updateTime.
        dbOpen();
        ContentValues contentValue = new ContentValues();
        contentValue.put("startAddress", startAddress);
        contentValue.put("startLatitude", latitude);
        contentValue.put("startLongitude", longitude);
        contentValue.put("updateTime", System.currentTimeMillis());

        String whereClause = "seq=?";
        String[] whereArgs = { String.valueOf(seq) };
        db.update("operatingJournal_v2", contentValue, whereClause, whereArgs);

        dbClose();
    }

    /**
     * 운행종료 주소
     * @param stopAddress
     * @param seq
     */
    public void setOperatingJournalStopAddress(String stopAddress, double latitude, double longitude, int submit, long seq, boolean saveMapPoints) {
        // Writes the stop address and coordinates, clears stopPlace to an empty string and sets
        // submit from the caller, so passing 1 makes the row eligible for the submit-ready
        // queries.
        dbOpen();
        ContentValues contentValue = new ContentValues();
        contentValue.put("stopAddress", stopAddress);
        contentValue.put("stopPlace", "");
        contentValue.put("stopLatitude", latitude);
        contentValue.put("stopLongitude", longitude);
        contentValue.put("updateTime", System.currentTimeMillis());
        contentValue.put("submit", submit);
        // Stored as 1 or 0, and read back in parseOperatingJournal as true only for 1.
        contentValue.put("saveMapPoint", saveMapPoints ? 1 : 0);

        String whereClause = "seq=?";
        String[] whereArgs = { String.valueOf(seq) };
        db.update("operatingJournal_v2", contentValue, whereClause, whereArgs);

        dbClose();
    }

    /**
     * Overwrites the whole map-point JSON of one journal: an empty list is stored as [], and a
     * null list as the text null, which parseOperatingJournal turns back into an empty list.
     */
    public void setOperatingJournalMapPoints(List<MyLocation> mapPoints, long seq) {
        dbOpen();

        Gson gson = new Gson();
        String mapPointsString = gson.toJson(mapPoints);

        //기존에 저장된 운행 기록 업데이트
        ContentValues contentValue = new ContentValues();
        contentValue.put("mapPoints", mapPointsString);
        contentValue.put("updateTime", System.currentTimeMillis());

        String whereClause = "seq=?";
        String[] whereArgs = { String.valueOf(seq) };
        db.update("operatingJournal_v2", contentValue, whereClause, whereArgs);

        dbClose();
    }

    /**
     * 운행 목적 수정
     * @param seq
     * @param purpose
     */
    public void setOperatingJournalPurpose(long seq, String purpose) {
        // Changes only the purpose and updateTime of one journal.
        dbOpen();
        ContentValues contentValue = new ContentValues();
        contentValue.put("purpose", purpose);
        contentValue.put("updateTime", System.currentTimeMillis());

        String whereClause = "seq=?";
        String[] whereArgs = { String.valueOf(seq) };
        db.update("operatingJournal_v2", contentValue, whereClause, whereArgs);

        dbClose();
    }

    /**
     * 운행일지 수정
     * @param param
     */
    public void modifyOperatingJournal(SetOperatingJournalParam param) {
        // Overwrites each listed field with whatever param holds, leaving state, submit,
        // startTime, stopTime and map points alone; since listings filter on startTime, editing
        // startDate does not move a journal to another month.
        dbOpen();
        ContentValues contentValue = new ContentValues();
        contentValue.put("updateTime", System.currentTimeMillis());
        contentValue.put("department", param.getDepartment());
        contentValue.put("duty", param.getDuty());
        contentValue.put("name", param.getName());
        contentValue.put("distance", param.getDistance());
        contentValue.put("startDistance", param.getStartDistance());
        contentValue.put("stopDistance", param.getStopDistance());
        contentValue.put("startDate", param.getStartDate());
        contentValue.put("startAddress", param.getStartAddress());
        contentValue.put("stopAddress", param.getStopAddress());
        contentValue.put("purpose", param.getPurpose());
        contentValue.put("bigo", param.getBigo());

        String whereClause = "seq=?";
        String[] whereArgs = { String.valueOf(param.getSeq()) };
        db.update("operatingJournal_v2", contentValue, whereClause, whereArgs);

        dbClose();
    }

    /**
     * Deletes the journal row with this seq; nothing happens if there is none.
     */
    public void removeOperatingJournal(long seq) {
        dbOpen();
        String whereClause = "seq=?";
        String[] whereArgs = { String.valueOf(seq) };
        db.delete("operatingJournal_v2", whereClause, whereArgs);
        dbClose();
    }

    /**
     * Lists finished journals of one calendar month, newest start first, for one car or for all
     * cars when carSeq is 0 or less.
     */
    public List<OperatingJournal> getOperatingJournals(int year, int month, long carSeq) {

        int dom = 0;

        Calendar calendar = Calendar.getInstance();
        // month is 1-based here and Calendar months start at 0, hence month - 1; day 1 makes the
        // maximum apply to that month.
        calendar.set(year, month - 1, 1);

        // For month 2 of a leap year this gives 29, and for month 4 it gives 30.
        dom = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Month and day are not zero-padded, e.g. year-2-29; the yyyy-MM-dd parser in the other
        // overload still reads single-digit fields between the dashes.
        String startDate = year + "-" + month + "-" + "01";
        String endDate = year + "-" + month + "-" + dom;

        return getOperatingJournals(startDate, endDate, "DESC", carSeq);
    }

    /**
     * Returns finished (state 1) journals whose startTime lies from local midnight of startDate
     * through 23:59:59 of endDate, both as yyyy-MM-dd text; if either date fails to parse, the
     * list is empty.
     */
    public List<OperatingJournal> getOperatingJournals(String startDate, String endDate, String order, long carSeq) {
        dbOpen();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = dateFormat.parse(startDate + " 00:00:00");
            date2 = dateFormat.parse(endDate + " 23:59:59");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        List<OperatingJournal> operatingJournalList = new ArrayList<OperatingJournal>();
        if(date1 != null && date2 != null) {
            String QRY = "SELECT * FROM operatingJournal_v2 WHERE state=1 ";

            // A carSeq of 0 or less adds no car filter, so journals of all cars are returned.
            if(carSeq > 0)
                QRY += " AND carSeq=" + carSeq;

            // only a known sort direction goes into the query
            String sortOrder = "DESC".equalsIgnoreCase(order) ? "DESC" : "ASC";
            // Bounds are epoch milliseconds, the same unit as the startTime stored at start.
            QRY += " AND startTime>=" + date1.getTime() + " AND startTime<=" + date2.getTime() + " ORDER BY startTime " + sortOrder;

            Cursor cursor = db.rawQuery(QRY, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    OperatingJournal operatingJournal = parseOperatingJournal(cursor);
                    operatingJournalList.add(operatingJournal);
                }
            }
            cursor.close();
        }

        dbClose();
        return operatingJournalList;
    }

    /**
     * Returns the journal with this seq in any state, or null when there is none; seq is a long,
     * so it enters the SQL text as a plain number.
     */
    public OperatingJournal getOperatingJournal(long seq) {
        dbOpen();
        OperatingJournal operatingJournal = null;
        String qry = "SELECT * FROM operatingJournal_v2 WHERE seq=" + seq;
        Cursor cursor = db.rawQuery(qry, null);
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            operatingJournal = parseOperatingJournal(cursor);
        }
        cursor.close();

        dbClose();
        return operatingJournal;
    }

    /**
     * Maps the current cursor row to an OperatingJournal by column name, so the caller must have
     * positioned the cursor first; any exception, such as a missing column or malformed map-point
     * JSON, makes it return null.
     */
    private OperatingJournal parseOperatingJournal(Cursor c){

        try{

            OperatingJournal operatingJournal = new OperatingJournal();
            operatingJournal.setSeq(c.getInt(c.getColumnIndex("seq")));
            operatingJournal.setDepartment(c.getString(c.getColumnIndex("department")));
            operatingJournal.setDuty(c.getString(c.getColumnIndex("duty")));
            operatingJournal.setName(c.getString(c.getColumnIndex("name")));
            operatingJournal.setDistance(c.getInt(c.getColumnIndex("distance")));
            // Time columns hold epoch milliseconds; a NULL column reads as 0 and so becomes the
            // epoch.
            operatingJournal.setStartDate(new Timestamp(c.getLong(c.getColumnIndex("startDate"))));
            operatingJournal.setStartDistance(c.getInt(c.getColumnIndex("startDistance")));
            operatingJournal.setStopDistance(c.getInt(c.getColumnIndex("stopDistance")));
            operatingJournal.setStartTime(new Timestamp(c.getLong(c.getColumnIndex("startTime"))));
            operatingJournal.setStopTime(new Timestamp(c.getLong(c.getColumnIndex("stopTime"))));
            operatingJournal.setStartAddress(c.getString(c.getColumnIndex("startAddress")));
            operatingJournal.setStartPlace(c.getString(c.getColumnIndex("startPlace")));
            operatingJournal.setStopAddress(c.getString(c.getColumnIndex("stopAddress")));
            operatingJournal.setStopPlace(c.getString(c.getColumnIndex("stopPlace")));
            operatingJournal.setPurpose(c.getString(c.getColumnIndex("purpose")));
            operatingJournal.setBigo(c.getString(c.getColumnIndex("bigo")));
            operatingJournal.setStartLatitude(c.getDouble(c.getColumnIndex("startLatitude")));
            operatingJournal.setStartLongitude(c.getDouble(c.getColumnIndex("startLongitude")));
            operatingJournal.setStopLatitude(c.getDouble(c.getColumnIndex("stopLatitude")));
            operatingJournal.setStopLongitude(c.getDouble(c.getColumnIndex("stopLongitude")));
            operatingJournal.setUuid(c.getString(c.getColumnIndex("uuid")));
            operatingJournal.setCarSeq(c.getLong(c.getColumnIndex("carSeq")));
            operatingJournal.setSubmit(c.getInt(c.getColumnIndex("submit")));
            operatingJournal.setHyundaiStartState(c.getString(c.getColumnIndex("hyundaiStartState")));
            operatingJournal.setHyundaiStopState(c.getString(c.getColumnIndex("hyundaiStopState")));
            operatingJournal.setSubmit(c.getInt(c.getColumnIndex("submit")));
            operatingJournal.setAutoDrive(c.getInt(c.getColumnIndex("autoDrive")));
            // Only 1 counts as true; 0 or NULL give false.
            operatingJournal.setSaveMapPoint(c.getInt(c.getColumnIndex("saveMapPoint")) == 1 ? true : false);
            Gson gson = new Gson();
            // The TypeToken keeps the element type so Gson builds MyLocation objects; a NULL
            // column or the text null gives null, which the next line replaces with an empty list.
            List<MyLocation> array = gson.fromJson(c.getString(c.getColumnIndex("mapPoints")), new TypeToken<ArrayList<MyLocation>>(){}.getType());
            operatingJournal.setMapPoints(array != null ? array : new ArrayList<MyLocation>());
            operatingJournal.setState(c.getInt(c.getColumnIndex("state")));

            return operatingJournal;

        }catch (Exception ex){

            return null;

        }

    }

}
