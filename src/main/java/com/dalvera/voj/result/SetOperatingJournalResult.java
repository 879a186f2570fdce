package com.dalvera.voj.result;

import com.dalvera.voj.type.Car;

import java.util.List;

/**
 * Result of saving or removing a journal.
 */
public class SetOperatingJournalResult extends BaseResult {
    // 갱신된 차량 리스트
    private List<Car> cars;

    public List<Car> getCars() {
        return cars;
    }
}
