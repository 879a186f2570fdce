/*
 * Holds one registered car. seq, model and number can only be read. totalDistance, choice and mark
 * have setters, so they can change on the device after the car is loaded.
 */
package com.dalvera.voj.type;

/**
 * A registered car. choice and mark are flags CarManager rebuilds on the device.
 */
public class Car {
    private long seq;
    private String model;
    private String number;
    private int totalDistance;
    private boolean choice;
    private boolean mark;

    public long getSeq() {
        return seq;
    }

    public String getModel() {
        return model;
    }

    public String getNumber() {
        return number;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    /**
     * Any int is stored unchecked, including negative values.
     */
    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public boolean isChoice() {
        return choice;
    }

    public void setChoice(boolean choice) {
        this.choice = choice;
    }

    public boolean isMark() {
        return mark;
    }

    public void setMark(boolean mark) {
        this.mark = mark;
    }
}
