/*
 * Shows a dialog with a formatted timestamp and an OK button, plus a checkbox that, when checked,
 * turns off a stored distance-popup flag. showDialog builds the fragment through newInstance,
 * which puts the time into the arguments bundle so it survives recreation. onCreateView reads the
 * time back and formats it. The checkbox only updates checked, which onClick reads when OK is
 * pressed, before it dismisses the dialog.
 */
package com.dalvera.voj.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvera.voj.R;
import com.dalvera.voj.hyundaiconncetedcar.HyundaiConnectedCarPreference;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class HyundaiConnectedDistanceDialogFragment extends BaseDialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Bundle key shared by newInstance and onCreateView.
     */
    private static final String ARG_TIME = "time";

    private TextView tv_time;
    private CheckBox cb;

    private TextView tv_ok;

    private boolean checked;

    /**
     * The public no-argument constructor lets the fragment manager recreate the dialog; data
     * travels in the arguments instead.
     */
    public HyundaiConnectedDistanceDialogFragment ()  {}

    public static HyundaiConnectedDistanceDialogFragment newInstance(Activity activity, long time) {
        HyundaiConnectedDistanceDialogFragment fragment = new HyundaiConnectedDistanceDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ARG_TIME, time);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void showDialog(FragmentActivity activity, long time) {
        HyundaiConnectedDistanceDialogFragment.newInstance(activity, time).show(activity.getSupportFragmentManager(), HyundaiConnectedDistanceDialogFragment.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // STYLE_NO_FRAME, together with the transparent window background set in onCreateView,
        // leaves the layout to draw its own frame.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dialog_hyundai_connected_distance, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back dismisses the dialog without changing the preference, because only the OK button
        // writes the flag.
        setCancelable(true);

        cb = view.findViewById(R.id.cb);
        cb.setOnCheckedChangeListener(this);
        tv_ok = view.findViewById(R.id.btn_ok);
        tv_ok.setOnClickListener(this);

        tv_time = view.findViewById(R.id.tv_time);

        if (getArguments() != null) {
            long time = getArguments().getLong(ARG_TIME);
            // time is in epoch milliseconds; the pattern uses Korean year, month and day markers
            // and a 24-hour clock.
            tv_time.setText(new SimpleDateFormat("yyyy년 MM월 dd일 HH:mm:ss", Locale.KOREAN).format(time));
        }

        return view;
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onClick(View view) {
        if(view == tv_ok) {

            HyundaiConnectedCarPreference.getHyundaiConnectedToken(view.getContext());

            // Pressing OK with the box unchecked only dismisses, so the popup flag keeps its
            // current value.
            if(checked) {
                HyundaiConnectedCarPreference.putHyundaiDistancePopup(getActivity(), false);
            }
            dismissDialog();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        this.checked = checked;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
