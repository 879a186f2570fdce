/*
 * Mutable carrier for one journal entry: start and stop readings (times, distances, addresses,
 * places, coordinates), purpose and expense amounts, a state and submit code, optional map points
 * and debug logs, and attached User and Staff objects. Every accessor is a plain field read or
 * write with no validation and no derived values, so any consistency between related fields has to
 * be kept by the code that fills the object. Lists and objects are stored by reference, so later
 * changes to a passed list show through its getter.
 */
package com.dalvera.voj.param;

import com.dalvera.voj.type.DebugLog;
import com.dalvera.voj.type.MyLocation;
import com.dalvera.voj.type.Staff;
import com.dalvera.voj.type.User;

import java.util.List;

public class SetOperatingJournalParam extends BaseParam {
    /**
     * Named value for the submit field; nothing in this class sets submit to it, so a new object
     * has submit 0, not this value.
     */
    public static final int SUBMIT_STATE_READY = 1;
    /**
     * Equals the default of the int state field, so a freshly built object already reads as this
     * state until setState is called.
     */
    public static final int STATE_START = 0;

    /**
     * Long sequence number held apart from the int localDbSeq; neither is generated here, and both
     * stay 0 until set.
     */
    private long seq;
    private String name;
    private String department;
    private String duty;
    /**
     * Stored on its own rather than computed: with startDistance 1200 and stopDistance 1250 this
     * field still reads 0 unless a caller sets 50.
     */
    private int distance;
    /**
     * startDate, startTime and stopTime are longs passed through unchanged, so whatever scale the
     * caller uses is what the getters return.
     */
    private long startDate;
    private int startDistance;
    private int stopDistance;
    private long startTime;
    private long stopTime;
    private String startAddress;
    private String startPlace;
    private String stopAddress;
    private String stopPlace;
    private String purpose;
    private boolean header;
    /**
     * thisMonth and totalDistance are Strings, unlike the int distance fields, so any summary
     * values must be formatted by the caller before they are set.
     */
    private String thisMonth;
    private String totalDistance;

    /**
     * A second group of state strings and int distances kept beside the main ones; nothing here
     * copies values between the two groups.
     */
    private String hyundaiSave;
    private String hyundaiStartState;
    private String hyundaiStopState;
    private int hyundaiDistance;
    private int hyundaiStartDistance;
    private int hyundaiStopDistance;

    /**
     * Coordinates default to 0.0, so an unset start or stop point cannot be told apart from a real
     * point at latitude 0, longitude 0.
     */
    private double startLatitude;
    private double startLongitude;

    private double stopLatitude;
    private double stopLongitude;
    private String bigo;
    private int state;
    /**
     * Null until set; the saveMapPoint flag neither fills nor clears this list.
     */
    private List<MyLocation> mapPoints;
    /**
     * The explicit false matches the Java default, so this initialiser changes nothing at run
     * time.
     */
    private boolean modifyAfterDistance = false;
    private long carSeq;
    private String uuid;
    private int localDbSeq;
    private int submit;
    /**
     * Kept separately from purpose; this class never falls back from one to the other.
     */
    private String defaultPurpose;
    /**
     * Amounts are plain ints with no range checks, so negative values are stored as given.
     */
    private int oilAmount;
    private int tollAmount;
    private int gitaAmount;
    /**
     * Defaults to false here, whereas RegisterPreference.isSaveMapPoint returns true when nothing
     * is stored, so a caller building this object from that preference has to set it explicitly.
     */
    private boolean saveMapPoint;
    /**
     * User and Staff are held as whole objects beside the flat name, department and duty strings;
     * the class keeps no link between them.
     */
    private User user;
    private Staff staff;
    /**
     * Null until set; the getter returns the same list instance that was passed in.
     */
    private List<DebugLog> debugLogs;
    private String userUid;

    public String getUserUid() {
        return userUid;
    }

    public void setUserUid(String userUid) {
        this.userUid = userUid;
    }

    public List<DebugLog> getDebugLogs() {
        return debugLogs;
    }

    public void setDebugLogs(List<DebugLog> debugLogs) {
        this.debugLogs = debugLogs;
    }

    public boolean isModifyAfterDistance() {
        return modifyAfterDistance;
    }

    public void setModifyAfterDistance(boolean modifyAfterDistance) {
        this.modifyAfterDistance = modifyAfterDistance;
    }

    public String getDefaultPurpose() {
        return defaultPurpose;
    }

    public void setDefaultPurpose(String defaultPurpose) {
        this.defaultPurpose = defaultPurpose;
    }

    public int getOilAmount() {
        return oilAmount;
    }

    public void setOilAmount(int oilAmount) {
        this.oilAmount = oilAmount;
    }

    public int getTollAmount() {
        return tollAmount;
    }

    public void setTollAmount(int tollAmount) {
        this.tollAmount = tollAmount;
    }

    public int getGitaAmount() {
        return gitaAmount;
    }

    public void setGitaAmount(int gitaAmount) {
        this.gitaAmount = gitaAmount;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public int getLocalDbSeq() {
        return localDbSeq;
    }

    public void setLocalDbSeq(int localDbSeq) {
        this.localDbSeq = localDbSeq;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public int getStartDistance() {
        return startDistance;
    }

    public void setStartDistance(int startDistance) {
        this.startDistance = startDistance;
    }

    public int getStopDistance() {
        return stopDistance;
    }

    public void setStopDistance(int stopDistance) {
        this.stopDistance = stopDistance;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStopTime() {
        return stopTime;
    }

    public void setStopTime(long stopTime) {
        this.stopTime = stopTime;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getStopAddress() {
        return stopAddress;
    }

    public void setStopAddress(String stopAddress) {
        this.stopAddress = stopAddress;
    }

    public String getStopPlace() {
        return stopPlace;
    }

    public void setStopPlace(String stopPlace) {
        this.stopPlace = stopPlace;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getThisMonth() {
        return thisMonth;
    }

    public void setThisMonth(String thisMonth) {
        this.thisMonth = thisMonth;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    /**
     * Accepts any text, including values that do not parse as numbers.
     */
    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getHyundaiSave() {
        return hyundaiSave;
    }

    public void setHyundaiSave(String hyundaiSave) {
        this.hyundaiSave = hyundaiSave;
    }

    public String getHyundaiStartState() {
        return hyundaiStartState;
    }

    public void setHyundaiStartState(String hyundaiStartState) {
        this.hyundaiStartState = hyundaiStartState;
    }

    public String getHyundaiStopState() {
        return hyundaiStopState;
    }

    public void setHyundaiStopState(String hyundaiStopState) {
        this.hyundaiStopState = hyundaiStopState;
    }

    public int getHyundaiDistance() {
        return hyundaiDistance;
    }

    public void setHyundaiDistance(int hyundaiDistance) {
        this.hyundaiDistance = hyundaiDistance;
    }

    public int getHyundaiStartDistance() {
        return hyundaiStartDistance;
    }

    public void setHyundaiStartDistance(int hyundaiStartDistance) {
        this.hyundaiStartDistance = hyundaiStartDistance;
    }

    public int getHyundaiStopDistance() {
        return hyundaiStopDistance;
    }

    public void setHyundaiStopDistance(int hyundaiStopDistance) {
        this.hyundaiStopDistance = hyundaiStopDistance;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public double getStopLatitude() {
        return stopLatitude;
    }

    public void setStopLatitude(double stopLatitude) {
        this.stopLatitude = stopLatitude;
    }

    public double getStopLongitude() {
        return stopLongitude;
    }

    public void setStopLongitude(double stopLongitude) {
        this.stopLongitude = stopLongitude;
    }

    public String getBigo() {
        return bigo;
    }

    public void setBigo(String bigo) {
        this.bigo = bigo;
    }

    public int getState() {
        return state;
    }

    /**
     * Any int is accepted; STATE_START is the only named value this class offers for it.
     */
    public void setState(int state) {
        this.state = state;
    }

    public List<MyLocation> getMapPoints() {
        return mapPoints;
    }

    public void setMapPoints(List<MyLocation> mapPoints) {
        this.mapPoints = mapPoints;
    }

    public long getCarSeq() {
        return carSeq;
    }

    public void setCarSeq(long carSeq) {
        this.carSeq = carSeq;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getSubmit() {
        return submit;
    }

    /**
     * Any int is accepted; SUBMIT_STATE_READY is the only named value this class offers for it.
     */
    public void setSubmit(int submit) {
        this.submit = submit;
    }

    public boolean isSaveMapPoint() {
        return saveMapPoint;
    }

    public void setSaveMapPoint(boolean saveMapPoint) {
        this.saveMapPoint = saveMapPoint;
    }

    public User getUser() {
        return user;
    }

    /**
     * Stores the reference given, so passing null detaches the user.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public Staff getStaff() {
        return staff;
    }

    /**
     * As with setUser, the Staff reference is kept as passed, so edits made to it afterwards are
     * visible through getStaff.
     */
    public void setStaff(Staff staff) {
        this.staff = staff;
    }

}
