/*
 * Holds a list of HyundaiCar entries with a message id; setCars stores the given list reference,
 * and both fields stay null until set.
 */
package com.dalvera.voj.hyundaiconncetedcar;

import java.util.List;

public class HyundaiCarList {

    private List<HyundaiCar> cars;
    private String msgId;

    public List<HyundaiCar> getCars() {
        return cars;
    }

    public void setCars(List<HyundaiCar> cars) {
        this.cars = cars;
    }

    public String getMsgId()
    {
        return msgId;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }
}
