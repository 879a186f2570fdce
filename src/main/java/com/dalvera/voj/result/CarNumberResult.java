package com.dalvera.voj.result;

import com.dalvera.voj.type.CarInfo;

/**
 * Result of the car-number lookup.
 */
public class CarNumberResult extends BaseResult {
    private CarInfo carInfo;

    public CarInfo getCarInfo() {
        return carInfo;
    }
}
