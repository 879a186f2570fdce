/*
 * Shows a frameless minute/second picker dialog and reports the chosen pair to a listener.
 * showDialog builds the fragment through newInstance, which stores the starting minute and second
 * in the arguments bundle. onCreateView gives both pickers a 0–59 range and then reads those
 * values back. onAttach picks the listener, preferring the target fragment over the host activity,
 * and onDetach drops it, so OK delivers onTimeSet only while the fragment is attached to an
 * implementer; Cancel and OK both close the dialog through dismissDialog.
 */
package com.dalvera.voj.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvera.voj.R;

public class TimePickerDialogFragment extends BaseDialogFragment {

    private static final String ARG_MINUTE = "minute";
    private static final String ARG_SECOND = "second";

    private NumberPicker numberPickerMinute;
    private NumberPicker numberPickerSecond;

    private Button buttonOk;
    private Button buttonCancel;

    private TimePickerDialogFragmentListener mListener;

    /**
     * Only the minute and second go into the arguments bundle, which the fragment manager keeps
     * when the fragment is recreated, so onCreateView can restore the starting time from it.
     */
    public static TimePickerDialogFragment newInstance(Activity activity, int argMinute, int argSecond) {

        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MINUTE, argMinute);
        args.putInt(ARG_SECOND, argSecond);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The dialog is added to the activity's support fragment manager under the class's simple name
     * as its tag.
     */
    public static void showDialog(FragmentActivity parentActivity, int argMinute, int argSecond) {
        TimePickerDialogFragment dialogFragment = newInstance(parentActivity, argMinute, argSecond);
        dialogFragment.show(parentActivity.getSupportFragmentManager(), TimePickerDialogFragment.class.getSimpleName());
    }

    /**
     * Implemented by the target fragment or the host activity to receive the picked time.
     */
    public interface TimePickerDialogFragmentListener {
        public void onTimeSet(int minute, int second);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds newer than Ice Cream Sandwich get the Holo light dialog theme, and older ones get
        // the plain dialog theme.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
        } else {
            this.setStyle(STYLE_NO_FRAME, android.R.style.Theme_Dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dialog_time_picker, container, false);

        // A transparent window background lets the inflated layout draw its own shape instead of
        // the dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCancelable(true);

        buttonOk = v.findViewById(R.id.buttonOk);
        buttonCancel = v.findViewById(R.id.buttonCancel);

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an implementing listener, OK only closes the dialog, just like Cancel.
                if (mListener != null) {
                    mListener.onTimeSet(numberPickerMinute.getValue(), numberPickerSecond.getValue());
                }

                dismissDialog();
            }
        });

        numberPickerMinute = v.findViewById(R.id.numberPickerMinute);
        numberPickerMinute.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads the value to two digits, so 5 shows as "05".
                return String.format("%02d", value);
            }
        });

        numberPickerSecond = v.findViewById(R.id.numberPickerSecond);
        numberPickerSecond.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        });

        // The range is set before the values so that the restored minute and second are placed
        // within 0–59.
        numberPickerMinute.setMinValue(0);
        numberPickerMinute.setMaxValue(59);
        numberPickerSecond.setMinValue(0);
        numberPickerSecond.setMaxValue(59);


        // Reads the values stored by newInstance; a missing key yields 0.
        int minute = getArguments().getInt(ARG_MINUTE);
        int second = getArguments().getInt(ARG_SECOND);

        numberPickerMinute.setValue(minute);
        numberPickerSecond.setValue(second);

        return v;
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // 타깃 프래그먼트 또는 액티비티를 리스너로 연결
        Fragment fragment = getTargetFragment();

        // A target fragment that implements the interface takes priority over the activity.
        if (fragment instanceof TimePickerDialogFragmentListener) {
            mListener = (TimePickerDialogFragmentListener) fragment;
        } else if (activity instanceof TimePickerDialogFragmentListener) {
            mListener = (TimePickerDialogFragmentListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that a click after detaching doesn't reach the old listener.
        mListener = null;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
}
