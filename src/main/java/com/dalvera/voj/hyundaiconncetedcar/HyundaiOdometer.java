package com.dalvera.voj.hyundaiconncetedcar;

/**
 * 차의 누적 주행거리 답.
 */
public class HyundaiOdometer {

    private double value;
    private String unit;
    private String timestamp;
}
