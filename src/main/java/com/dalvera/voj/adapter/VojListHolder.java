/*
 * Caches the child views of one item_driving_log row so VojAdapter can rebind a recycled row
 * without repeated lookups. VojAdapter builds one per inflated row and stores it as that row's
 * tag.
 */
package com.dalvera.voj.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvera.voj.R;

class VojListHolder {

    /**
     * Spacer shown only on the last row; VojAdapter casts its layout params to
     * LinearLayout.LayoutParams.
     */
    View bottomBlank;
    LinearLayout layoutHeader;
    LinearLayout layoutCheck;
    TextView textViewEmptyMessage;
    /**
     * Journal row container; its tag holds the seq or -1L that click listeners read.
     */
    LinearLayout layoutList;
    LinearLayout layoutLocalData;
    /**
     * Strip whose background color marks own, other staff's or today's journals.
     */
    FrameLayout layoutListBgColor;
    /**
     * Card whose layout params VojAdapter casts to FrameLayout.LayoutParams to shift it left
     * margin in checkable mode.
     */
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
     * Each field's type must match the widget type in item_driving_log, or inflation fails with a
     * ClassCastException. An id missing from the layout leaves its field null.
     */
    VojListHolder(View v) {
        bottomBlank = v.findViewById(R.id.bottomBlank);
        layoutHeader = v.findViewById(R.id.layoutHeader);
        layoutCheck = v.findViewById(R.id.layoutCheck);
        textViewEmptyMessage = v.findViewById(R.id.textViewEmptyMessage);
        layoutList = v.findViewById(R.id.layoutList);
        layoutLocalData = v.findViewById(R.id.layoutLocalData);
        layoutListBgColor = v.findViewById(R.id.layoutListBgColor);
        layoutDrivingLog = v.findViewById(R.id.layoutDrivingLog);
        textViewDate = v.findViewById(R.id.textViewDate);
        textViewStartTime = v.findViewById(R.id.textViewStartTime);
        textViewStopTime = v.findViewById(R.id.textViewStopTime);
        textViewWeek = v.findViewById(R.id.textViewWeek);
        textViewState = v.findViewById(R.id.textViewState);
        textViewStopAddress = v.findViewById(R.id.textViewStopAddress);
        textViewStartAddress = v.findViewById(R.id.textViewStartAddress);
        textViewPurpose = v.findViewById(R.id.textViewPurpose);
        textViewStartDistance = v.findViewById(R.id.textViewStartDistance);
        textViewStopDistance = v.findViewById(R.id.textViewStopDistance);
        textViewDistance = v.findViewById(R.id.textViewDistance);
        buttonListDelete = v.findViewById(R.id.buttonListDelete);
    }
}
