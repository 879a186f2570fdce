package com.dalvera.voj.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvera.voj.R;

/**
 * Holds the views of one inflated item_driving_log row, so the lookups run once per inflation
 * instead of on every bind.
 */
class VojListHolder {

    View bottomBlank;
    LinearLayout layoutHeader;
    LinearLayout layoutCheck;
    TextView textViewEmptyMessage;
    LinearLayout layoutList;
    LinearLayout layoutLocalData;
    FrameLayout layoutListBgColor;
    FrameLayout layoutDrivingLog;
    TextView textViewDate;
    TextView textViewStartTime; //운행 시작시간
    TextView textViewStopTime;  //운행 끝난시간
    TextView textViewWeek;
    TextView textViewState;
    TextView textViewStopAddress;
    TextView textViewStartAddress;
    TextView textViewPurpose;
    TextView textViewStartDistance;
    TextView textViewStopDistance;
    TextView textViewDistance;
    ImageView buttonListDelete;

    /**
     * Each cast must match the widget type in item_driving_log, or inflation fails with a
     * ClassCastException. An id missing from the layout leaves its field null.
     */
    VojListHolder(View v) {
        bottomBlank = v.findViewById(R.id.bottomBlank);
        layoutHeader = (LinearLayout) v.findViewById(R.id.layoutHeader);
        layoutCheck = (LinearLayout) v.findViewById(R.id.layoutCheck);
        textViewEmptyMessage = (TextView) v.findViewById(R.id.textViewEmptyMessage);
        layoutList = (LinearLayout) v.findViewById(R.id.layoutList);
        layoutLocalData = (LinearLayout) v.findViewById(R.id.layoutLocalData);
        layoutListBgColor = (FrameLayout) v.findViewById(R.id.layoutListBgColor);
        layoutDrivingLog = (FrameLayout) v.findViewById(R.id.layoutDrivingLog);
        textViewDate = (TextView) v.findViewById(R.id.textViewDate);
        textViewStartTime = (TextView) v.findViewById(R.id.textViewStartTime);
        textViewStopTime = (TextView) v.findViewById(R.id.textViewStopTime);
        textViewWeek = (TextView) v.findViewById(R.id.textViewWeek);
        textViewState = (TextView) v.findViewById(R.id.textViewState);
        textViewStopAddress = (TextView) v.findViewById(R.id.textViewStopAddress);
        textViewStartAddress = (TextView) v.findViewById(R.id.textViewStartAddress);
        textViewPurpose = (TextView) v.findViewById(R.id.textViewPurpose);
        textViewStartDistance = (TextView) v.findViewById(R.id.textViewStartDistance);
        textViewStopDistance = (TextView) v.findViewById(R.id.textViewStopDistance);
        textViewDistance = (TextView) v.findViewById(R.id.textViewDistance);
        buttonListDelete = (ImageView) v.findViewById(R.id.buttonListDelete);
    }
}
