/*
 * Carries two independent banner lists on top of BaseResult, each read and written through its own
 * getter and setter.
 */
package com.dalvera.voj.result;

import com.dalvera.voj.type.BoardBanner;

import java.util.List;

public class GetBannerResult extends BaseResult {

    // 리스트용 배너
    private List<BoardBanner> listBanners;

    // 상세 페이지 내용 배너
    private List<BoardBanner> inBanners;

    /**
     * Returns null until setListBanners is called.
     */
    public List<BoardBanner> getListBanners() {
        return listBanners;
    }

    public void setListBanners(List<BoardBanner> listBanners) {
        this.listBanners = listBanners;
    }

    /**
     * Returns a separate field from the list banners, so setting one never changes the other.
     */
    public List<BoardBanner> getInBanners() {
        return inBanners;
    }

    public void setInBanners(List<BoardBanner> inBanners) {
        this.inBanners = inBanners;
    }
}
