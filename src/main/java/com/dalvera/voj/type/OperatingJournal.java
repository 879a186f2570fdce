/*
 * Holds one operating-journal entry. It covers the people and trip fields, start and stop times,
 * distances, addresses, places and coordinates, money amounts, map points, several flags, and a
 * group of extra state and distance fields. Plain getters and setters store each value as given,
 * and the class never derives one field from another. Java serialization and the toString output
 * are its only behaviour beyond storage.
 */
package com.dalvera.voj.type;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

public class OperatingJournal implements Serializable {

	/**
	 * Serialization compares this fixed id when reading. Keeping it lets data written before a
	 * compatible field change still load, while changing it makes older serialized instances fail
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = -1586987653093943671L;

    /**
     * The explicit 0 equals the default for long. The setter assigns "Id = id" without "this."
     * because the names differ in case.
     */
    private long Id = 0;
    private long seq;
    private String department;
    private String duty;
    private String name;
    /**
     * distance, startDistance and stopDistance are set independently. For example, a start of 1000
     * and a stop of 1250 does not set distance to 250 here.
     */
    private int distance;

    /**
     * The three Timestamps stay null until set, and toString then prints "null" for them.
     */
    private Timestamp startDate;
    private int startDistance;
    private int stopDistance;
    private Timestamp startTime;
    private Timestamp stopTime;

    private String startAddress;
    private String startPlace;
    private String stopAddress;
    private String stopPlace;

    private String purpose;

    /**
     * header, thisMonth and totalDistance are plain stored values, and totalDistance is text
     * rather than a number.
     */
    private boolean header;
    private String thisMonth;
    private String totalDistance;

    /**
     * The coordinates default to 0.0, so an unset position cannot be told apart from the point at
     * latitude 0.0, longitude 0.0.
     */
    private double startLatitude;
    private double startLongitude;
    private double stopLatitude;
    private double stopLongitude;

    private String bigo;

    /**
     * The three amounts are ints, set and read as given.
     */
    private int oilAmount;
    private int tollAmount;
    private int gitaAmount;

    private int state;

    /**
     * The setter keeps the list reference it is given and the getter returns it, so changes made
     * through either reference are seen here. When an instance is serialized, the list and each of
     * its elements must be serializable, or NotSerializableException is thrown.
     */
    private List<MyLocation> mapPoints;
    private long carSeq;
    private long staffSeq;
    private String uuid;
    /**
     * submit and autoDrive are ints with no constants or checks in this class.
     */
    private int submit;
    private boolean saveMapPoint;

    private int autoDrive;

    /**
     * In toString, the String fields of this group are printed without the quotes that the other
     * String fields get.
     */
    private String hyundaiSave;
    private String hyundaiStartState;
    private String hyundaiStopState;
    private int hyundaiDistance;
    private int hyundaiStartDistance;
    private int hyundaiStopDistance;
    private boolean lastRow;
    /**
     * The accessors isLocalData and setLocalData make this a bean property named localData.
     */
    private boolean isLocalData;

    public boolean isLocalData() {
        return isLocalData;
    }

    public void setLocalData(boolean localData) {
        isLocalData = localData;
    }

    public boolean isLastRow() {
        return lastRow;
    }

    public void setLastRow(boolean lastRow) {
        this.lastRow = lastRow;
    }

    public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

    public int getAutoDrive() {
        return autoDrive;
    }

    public void setAutoDrive(int autoDrive) {
        this.autoDrive = autoDrive;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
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

    public Timestamp getStartDate() {
        return startDate;
    }

    public void setStartDate(Timestamp startDate) {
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

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getStopTime() {
        return stopTime;
    }

    public void setStopTime(Timestamp stopTime) {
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

    public long getStaffSeq() {
        return staffSeq;
    }

    public void setStaffSeq(long staffSeq) {
        this.staffSeq = staffSeq;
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

    public void setSubmit(int submit) {
        this.submit = submit;
    }

    public boolean isSaveMapPoint() {
        return saveMapPoint;
    }

    public void setSaveMapPoint(boolean saveMapPoint) {
        this.saveMapPoint = saveMapPoint;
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

    @Override
    public String toString() {
        // Prints every field except isLocalData, and mapPoints appears through the list's own
        // toString. Null references print as "null", and nothing is changed by the call.
        return "OperatingJournal{" +
                "Id=" + Id +
                ", seq=" + seq +
                ", department='" + department + '\'' +
                ", duty='" + duty + '\'' +
                ", name='" + name + '\'' +
                ", distance=" + distance +
                ", startDate=" + startDate +
                ", startDistance=" + startDistance +
                ", stopDistance=" + stopDistance +
                ", startTime=" + startTime +
                ", stopTime=" + stopTime +
                ", startAddress='" + startAddress + '\'' +
                ", startPlace='" + startPlace + '\'' +
                ", stopAddress='" + stopAddress + '\'' +
                ", stopPlace='" + stopPlace + '\'' +
                ", purpose='" + purpose + '\'' +
                ", header=" + header +
                ", thisMonth='" + thisMonth + '\'' +
                ", totalDistance='" + totalDistance + '\'' +
                ", startLatitude=" + startLatitude +
                ", startLongitude=" + startLongitude +
                ", stopLatitude=" + stopLatitude +
                ", stopLongitude=" + stopLongitude +
                ", bigo='" + bigo + '\'' +
                ", oilAmount=" + oilAmount +
                ", tollAmount=" + tollAmount +
                ", gitaAmount=" + gitaAmount +
                ", state=" + state +
                ", mapPoints=" + mapPoints +
                ", carSeq=" + carSeq +
                ", staffSeq=" + staffSeq +
                ", uuid='" + uuid + '\'' +
                ", submit=" + submit +
                ", saveMapPoint=" + saveMapPoint +
                ", autoDrive=" + autoDrive +
                ", hyundaiSave=" + hyundaiSave +
                ", hyundaiStartState=" + hyundaiStartState +
                ", hyundaiStopState=" + hyundaiStopState +
                ", hyundaiDistance=" + hyundaiDistance +
                ", hyundaiStartDistance=" + hyundaiStartDistance +
                ", hyundaiStopDistance=" + hyundaiStopDistance +
                ", lastRow=" + lastRow +
                '}';
    }
}
