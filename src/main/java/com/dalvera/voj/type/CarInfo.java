/*
 * Holds one set of car details together with an int return code and an int return message. Every
 * field starts as 0 or null and is read and written only through plain getters and setters, with
 * no parsing, range checks or derived values.
 */
package com.dalvera.voj.type;

public class CarInfo {

    /**
     * Both return fields are ints, and they are stored and returned exactly as set.
     */
    private int return_code;
    private int return_msg;
    /**
     * These fields keep capitalized names, so each getter and setter names the field by that exact
     * spelling.
     */
    private String CompanyName;
    private String ModelName;
    private String SubModelName;
    private String GradeName;
    private String SubGradeName;
    /**
     * The year, registration and size values are kept as text. An empty string or non-numeric text
     * is stored unchanged, and any parsing is left to the caller.
     */
    private String PrdtYear;
    private String Color;
    private String Fuel;
    private String RgstYm;
    private String Displacement;
    private String Capacity;
    private String Payload;
    /**
     * The index fields are Strings too, so each holds whatever text is set, or null.
     */
    private String CompanyIdx;
    private String ModelIdx;
    private String SubModelIdx;
    private String GradeIdx;
    private String SubGradeIdx;

    public int getReturn_code() {
        return return_code;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public int getReturn_msg() {
        return return_msg;
    }

    public void setReturn_msg(int return_msg) {
        this.return_msg = return_msg;
    }

    public String getCompanyName() {
        return CompanyName;
    }

    /**
     * The parameter differs from the field only in letter case, so this assigns the field without
     * needing "this.". A parameter spelled exactly like the field would shadow it and turn the
     * line into a self-assignment.
     */
    public void setCompanyName(String companyName) {
        CompanyName = companyName;
    }

    public String getModelName() {
        return ModelName;
    }

    public void setModelName(String modelName) {
        ModelName = modelName;
    }

    public String getSubModelName() {
        return SubModelName;
    }

    public void setSubModelName(String subModelName) {
        SubModelName = subModelName;
    }

    public String getGradeName() {
        return GradeName;
    }

    public void setGradeName(String gradeName) {
        GradeName = gradeName;
    }

    public String getSubGradeName() {
        return SubGradeName;
    }

    public void setSubGradeName(String subGradeName) {
        SubGradeName = subGradeName;
    }

    public String getPrdtYear() {
        return PrdtYear;
    }

    public void setPrdtYear(String prdtYear) {
        PrdtYear = prdtYear;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public String getFuel() {
        return Fuel;
    }

    public void setFuel(String fuel) {
        Fuel = fuel;
    }

    public String getRgstYm() {
        return RgstYm;
    }

    public void setRgstYm(String rgstYm) {
        RgstYm = rgstYm;
    }

    public String getDisplacement() {
        return Displacement;
    }

    public void setDisplacement(String displacement) {
        Displacement = displacement;
    }

    public String getCapacity() {
        return Capacity;
    }

    public void setCapacity(String capacity) {
        Capacity = capacity;
    }

    public String getPayload() {
        return Payload;
    }

    public void setPayload(String payload) {
        Payload = payload;
    }

    public String getCompanyIdx() {
        return CompanyIdx;
    }

    public void setCompanyIdx(String companyIdx) {
        CompanyIdx = companyIdx;
    }

    public String getModelIdx() {
        return ModelIdx;
    }

    public void setModelIdx(String modelIdx) {
        ModelIdx = modelIdx;
    }

    public String getSubModelIdx() {
        return SubModelIdx;
    }

    public void setSubModelIdx(String subModelIdx) {
        SubModelIdx = subModelIdx;
    }

    public String getGradeIdx() {
        return GradeIdx;
    }

    public void setGradeIdx(String gradeIdx) {
        GradeIdx = gradeIdx;
    }

    public String getSubGradeIdx() {
        return SubGradeIdx;
    }

    public void setSubGradeIdx(String subGradeIdx) {
        SubGradeIdx = subGradeIdx;
    }
}
