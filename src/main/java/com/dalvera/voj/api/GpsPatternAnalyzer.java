package com.dalvera.voj.api;

import android.location.Location;

import com.dalvera.voj.type.MyLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 위치 정보를 얻는 내용중 각 위치들을 분석하여 유효한 위치 정보인지 판단하여 유효성 판단
 * 
 */
public class GpsPatternAnalyzer {

	private static final int GOOD_LOCATION_COUNT = 3;
	private static final int MIN_DISTANCE = 100;
	private static final int MEDIUM_DISTANCE = 200;
	private static final int MAX_DISTANCE = 500;
	private boolean active = false;
	private MyLocation beforeLocation;
	private List<MyLocation> locations = new ArrayList<MyLocation>();
	private MyLocation exceptLocation;

	/**
	 * 생성자
	 */
	public GpsPatternAnalyzer() {

	}

	/**
	 * 초기화
	 */
	public void init() {
		locations.clear();
		beforeLocation = null;
		active = false;
	}

	/**
	 * 엡소트 보이스 위치 분석 시작
	 * 
	 * @param location 위치 정보
	 */
	public void start(Location location) {
		MyLocation myLocation = new MyLocation();
		myLocation.setLatitude(location.getLatitude());
		myLocation.setLongitude(location.getLongitude());
		myLocation.setTime(System.currentTimeMillis());

		init();
		active = true;
		exceptLocation = myLocation;
	}

	/**
	 * 엡소트 보이스 위치 분석 중지
	 */
	public void stop() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * 엡소트 보이스 위치 분석
	 * 
	 * @param location 위치 정보
	 */
	public boolean analyze(Location location) {
		boolean flag = false;
		int goodLocationCount = 0;
		MyLocation myLocation = new MyLocation();
		myLocation.setLatitude(location.getLatitude());
		myLocation.setLongitude(location.getLongitude());
		myLocation.setTime(System.currentTimeMillis());
		
		if (beforeLocation == null) {
			beforeLocation = myLocation;
			// The first point is always kept. After that, only points at least 100 m from the last
			// kept point are added.
			locations.add(myLocation);
		} else {
			double distance = getDistance(beforeLocation, myLocation);
			if (distance >= MIN_DISTANCE) {
				locations.add(myLocation);
				beforeLocation = myLocation;

				if (locations.size() > 1) {
					boolean clear = false;
					// The count is redone over the whole kept list on every call. Any gap over 500
					// m empties the list, but beforeLocation is kept. Gaps of 200–500 m neither
					// count nor clear.
					for (int i = 0; i < (locations.size() - 1); i++) {
						MyLocation locationA = locations.get(i);
						MyLocation locationB = locations.get(i + 1);

						double tmpDistance = getDistance(locationA, locationB);
						if (tmpDistance <= MEDIUM_DISTANCE) {
							goodLocationCount++;

						} else if (tmpDistance <= MAX_DISTANCE) {
							// 중간 거리는 무시
						} else {
							clear = true;
						}
					}

					if (clear) {
						locations.clear();
					}
				}
			}
		}

		// For example, four kept points each 100–200 m apart form three close pairs, so this
		// returns true.
		if (goodLocationCount >= GOOD_LOCATION_COUNT) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 위치 정보들
	 * 
	 * @return 분석된 위치 목록
	 */
	public List<MyLocation> getLocations() {
		// A copy, so the start point is not added to the analysed points again on the next call.
		List<MyLocation> result = new ArrayList<MyLocation>(locations);
		if (!locations.isEmpty() && getDistance(exceptLocation, locations.get(0)) <= MAX_DISTANCE) {
			result.add(0, exceptLocation);
		}
		return result;
	}

	/**
	 * 두 지점간의 거리(m) 를 계산
	 * 
	 * @param locationA 위치정보 A
	 * @param locationB 위치정보 B
	 * @return meter 단위 거리
	 */
	public double getDistance(MyLocation locationA, MyLocation locationB) {
		if (locationA == null || locationB == null) {
			return 0;
		}
		double latA = locationA.getLatitude();
		double lngA = locationA.getLongitude();
		double latB = locationB.getLatitude();
		double lngB = locationB.getLongitude();
		// This uses the spherical law of cosines. Arc degrees ×60 ×1.1515 ×1609.344 give meters,
		// so 1° ≈ 111,190 m. NaN from acos rounding past ±1 returns 0.
		double disTance = rad2deg(Math.acos((Math.sin(deg2rad(latA)) * Math.sin(deg2rad(latB)))
				+ (Math.cos(deg2rad(latA)) * Math.cos(deg2rad(latB)) * Math.cos(deg2rad(lngA - lngB))))) * 60 * 1.1515 * 1609.344;
		if (Double.isNaN(disTance)) {
			return 0;
		} else {
			return (int)Math.round(disTance);
		}
	}

	/**
	 * deg 값을 radian 값으로 변경
	 * 
	 * @param degree
	 * @return radian 값
	 */
	private double deg2rad(double degree) {
		return degree * Math.PI / 180d;
	}

	/**
	 * rad 값을 degree 값으로 변경
	 * 
	 * @param radian
	 * @return degree 값
	 */
	private double rad2deg(double radian) {
		return radian * 180d / Math.PI;
	}
}
