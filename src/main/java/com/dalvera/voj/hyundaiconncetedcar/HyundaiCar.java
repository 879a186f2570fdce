package com.dalvera.voj.hyundaiconncetedcar;

/**
 * 차량 목록 (HyundaiCarList.cars) 의 차 한 대.
 */
public class HyundaiCar {

    private String carId;
    private String carName;

    public String getCarId() {
        return carId;
    }

    public String getCarName() {
        return carName;
    }
}
