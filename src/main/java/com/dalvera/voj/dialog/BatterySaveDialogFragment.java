/*
 * Shows a frameless, cancelable dialog about battery saving with two buttons: one closes it, the
 * other opens BatteryGuideActivity_v2. showDialog creates the fragment through newInstance with
 * empty arguments and shows it under the class's simple name as tag, after which onCreate sets the
 * style and onCreateView inflates the layout and attaches both click handlers.
 */
package com.dalvera.voj.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvera.voj.R;
import com.dalvera.voj.activitys_v2.BatteryGuideActivity_v2;

public class BatterySaveDialogFragment extends BaseDialogFragment {

    private Button btn_battery_save_clear;
    private Button btn_battery_guide;

    public BatterySaveDialogFragment() {

    }

    public static BatterySaveDialogFragment newInstance(Activity activity) {

        BatterySaveDialogFragment fragment = new BatterySaveDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static void showDialog(FragmentActivity fragmentActivity) {

        newInstance(fragmentActivity)
                .show(fragmentActivity.getSupportFragmentManager(), BatterySaveDialogFragment.class.getSimpleName());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_battery_save, container, false);
        // The window background is made transparent so only the inflated layout is visible; this
        // needs the dialog that exists only when shown through show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);

        btn_battery_save_clear = view.findViewById(R.id.btn_battery_save_clear);
        btn_battery_guide = view.findViewById(R.id.btn_battery_guide);

        btn_battery_save_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        btn_battery_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(view.getContext(), BatteryGuideActivity_v2.class);
                // The guide activity is started without dismissing, so the dialog is still showing
                // when the user comes back.
                startActivity(i);
            }
        });

        return view;
    }


    /**
     * Close path used by the clear button; back press and outside touch, allowed by
     * setCancelable(true), close the dialog without calling this.
     */
    public void dismissDialog() {
        dismiss();
    }

}
