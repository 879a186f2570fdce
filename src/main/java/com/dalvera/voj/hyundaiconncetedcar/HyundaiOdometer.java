package com.dalvera.voj.hyundaiconncetedcar;

/**
 * 차의 누적 주행거리 답.
 */
public class HyundaiOdometer {

    private double value;
    private String unit;
    private long timestamp;

    // 읽은 시각 (ms)
    public long getTimestamp() {
        return timestamp;
    }
}
