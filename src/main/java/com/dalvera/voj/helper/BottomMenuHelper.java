/*
 * Switches a host activity between a normal state, in which a floating button is shown, and a
 * multi-choice state, in which a bottom bar is shown with cancel, remove and merge actions and a
 * select-all toggle. The constructor looks up the views in the activity's current layout, hides
 * the bar and wires the clicks. Remove, merge and select-all are passed straight to the listener,
 * while the floating button and cancel first change which control is visible and then notify the
 * listener.
 */
package com.dalvera.voj.helper;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalvera.voj.R;

public class BottomMenuHelper {
    public interface OnBottomMenuHelperListener {
        void onCheckAll(boolean isChecked);
        void onMultiChoiceMode();
        void onCancel();
        void onRemove();
        void onMerge();
    }

    private FloatingActionButton buttonFab;
    private FrameLayout layoutBottom;
    private TextView textViewBottomCancel;
    private TextView textViewBottomRemove;
    private TextView textViewBottomMerge;

    private OnBottomMenuHelperListener onBottomMenuHelperListener;

    private ToggleButton checkboxAll;

    /**
     * Every view is found through the activity, so its content view must already be set; a missing
     * view makes the setVisibility call below fail.
     */
    public BottomMenuHelper(Activity activity, OnBottomMenuHelperListener onBottomMenuHelperListener) {
        this.onBottomMenuHelperListener = onBottomMenuHelperListener;

        checkboxAll = activity.findViewById(R.id.checkboxAll);

        buttonFab = activity.findViewById(R.id.buttonFab);

        textViewBottomCancel = activity.findViewById(R.id.textViewBottomCancel);
        textViewBottomRemove = activity.findViewById(R.id.textViewBottomRemove);

        textViewBottomMerge = activity.findViewById(R.id.textViewBottomMerge);

        layoutBottom = activity.findViewById(R.id.layoutBottom);

        // The bar starts hidden, so isOpenedMenu returns false until multi-choice mode is entered.
        layoutBottom.setVisibility(View.GONE);

        setEvent();
    }

    private void setEvent() {
        buttonFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setMultipleChoiceMode();
            }
        });

        textViewBottomCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 선택 취소
                cancel();
            }
        });

        textViewBottomRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 삭제 처리
                onBottomMenuHelperListener.onRemove();
            }
        });

        textViewBottomMerge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 병합 처리
                onBottomMenuHelperListener.onMerge();
            }
        });


        checkboxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {

                // Fires for user taps and also for the programmatic reset in cancel, whenever the
                // checked state changes.
                onBottomMenuHelperListener.onCheckAll(check);
            }
        });
    }

    /**
     * Public so that code can enter multi-choice mode without a button tap; the listener is told
     * only after the bar is visible.
     */
    public void setMultipleChoiceMode() {
        Log.e("kim", "setMultipleChoiceMode");
        // 플로팅 버튼을 감추고 하단 버튼 영역을 표시
        buttonFab.hide();
        layoutBottom.setVisibility(View.VISIBLE);
        onBottomMenuHelperListener.onMultiChoiceMode();
    }

    public void cancel() {
        Log.e("kim", "cancel");
        buttonFab.show();

        layoutBottom.setVisibility(View.GONE);

        // If the toggle was checked, unchecking it fires onCheckAll(false) before onCancel, so the
        // listener sees the selection cleared first.
        checkboxAll.setChecked(false);

        onBottomMenuHelperListener.onCancel();
    }

    /**
     * multi choice의 하단 메뉴가 열려있으면 하단메뉴를 취소하고 true, 닫혀있으면 false
     */
    public boolean isOpenedMenu() {
        // isShown is true only when the bar and all of its ancestors are visible, and a true
        // result also cancels the mode as a side effect.
        if(layoutBottom.isShown()) {
            // 멀티 초이스 모드
            cancel();
            return true;
        }

        return false;
    }
}
