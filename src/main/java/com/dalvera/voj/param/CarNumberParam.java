package com.dalvera.voj.param;

/**
 * Request payload for the car-number lookup; the key is car_no.
 */
public class CarNumberParam extends BaseParam {
    private String car_no;

    public void setCar_no(String car_no) {
        this.car_no = car_no;
    }
}
