/*
 * Builds its content in code: two NumberPickers, year then month, sit side by side in a centred
 * LinearLayout inside an AlertDialog. Both pickers start at the current year and month. Only the
 * OK button reports back, reading both pickers at click time, while cancel just dismisses.
 * setListener has to be called before OK is tapped, since the click calls the listener directly.
 */
package com.dalvera.voj.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalvera.voj.R;

import java.util.Calendar;

/**
 * 연도와 월만 고르는 다이얼로그. 리스너에는 1부터 12까지의 월을 넘기고 DatePicker 와 일은 쓰지 않는다.
 */
public class MyYearMonthPickerDialog extends DialogFragment {

    /**
     * Span of selectable past years: with a current year Y the picker runs from Y - 50 to Y, which
     * is 51 values.
     */
    private static final int YEARS = 50;

    private DatePickerDialog.OnDateSetListener listener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();

        final NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(calendar.get(Calendar.YEAR) - YEARS);
        yearPicker.setMaxValue(calendar.get(Calendar.YEAR));
        yearPicker.setValue(calendar.get(Calendar.YEAR));

        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH counts from 0, so March (2) shows as 3.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        layout.addView(yearPicker);
        layout.addView(monthPicker);

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The view argument is null and the day is 0, so a listener can rely only
                        // on the year and month.
                        listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
