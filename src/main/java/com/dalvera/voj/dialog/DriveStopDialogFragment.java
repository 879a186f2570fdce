/*
 * Shows a frameless dialog that confirms stopping a drive, preloaded with the distance and purpose
 * passed by the caller. onCreate copies both arguments into fields, onCreateView seeds a
 * CarDistanceManager with the distance and checks the matching purpose radio, and Stop sends the
 * manager's total distance and the chosen purpose code to the listener resolved in onAttach.
 * Close, Cancel and Stop all go through dismissDialog, which also saves the opt-out checkbox
 * through RegisterPreference.
 */
package com.dalvera.voj.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvera.voj.R;
import com.dalvera.voj.manager.CarDistanceManager;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;
import com.dalvera.voj.preference.RegisterPreference;

public class DriveStopDialogFragment extends BaseDialogFragment {

    private static final String ARG_DISTANCE = "distance";
    private static final String ARG_PURPOSE = "purpose";

    /**
     * Stays 0, and purpose stays null, when the fragment has no arguments.
     */
    private int distance = 0;
    private String purpose;

    private ImageButton imageButtonClose;
    private Button buttonStop;
    private Button buttonCancel;

    private CheckBox checkboxSetDisable;

    private DriveStopDialogFragmentListener mListener;

    private CarDistanceManager carDistanceManager;

    private RadioGroup radioGroupPurpose;

    /**
     * Click listener with an empty body attached to the checkbox and purpose radios; their state
     * is read from the widgets themselves when needed.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

        }
    };

    public interface DriveStopDialogFragmentListener {
        void onPopupStop(int totalDistance, String purposeTxt);
    }

    public DriveStopDialogFragment() {

    }

    public static DriveStopDialogFragment newInstance(Activity activity, int distance, String purpose) {

        DriveStopDialogFragment fragment = new DriveStopDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DISTANCE, distance);
        args.putString(ARG_PURPOSE, purpose);
        fragment.setArguments(args);
        return fragment;
    }

    public static void showDialog(FragmentActivity fragmentActivity, int distance, String purpose) {

        newInstance(fragmentActivity, distance, purpose)
                .show(fragmentActivity.getSupportFragmentManager(), DriveStopDialogFragment.class.getSimpleName());

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);

        // Reading the arguments here keeps the values when the framework recreates the fragment,
        // since the argument Bundle is restored with it.
        if (getArguments() != null) {
            distance = getArguments().getInt(ARG_DISTANCE);
            purpose = getArguments().getString(ARG_PURPOSE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_dialog_drive_stop, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);

        GoogleAnalyticsManager_v2.sendScreen(getActivity(), R.string.analytics_drive_stop_popup);

        carDistanceManager = new CarDistanceManager(getActivity(), view);
        // Seeds the manager with the caller's distance; Stop reports whatever getTotalDistance
        // returns at that moment.
        carDistanceManager.setTotalDistance(distance);

        buttonStop = view.findViewById(R.id.buttonStop);
        imageButtonClose = view.findViewById(R.id.imageButtonClose);
        buttonCancel = view.findViewById(R.id.buttonCancel);

        checkboxSetDisable = view.findViewById(R.id.checkboxSetDisable);
        checkboxSetDisable.setOnClickListener(onClickListener);
        checkboxSetDisable.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Fires on both checking and unchecking, so the guide toast appears on every
                // toggle.
                Toast.makeText(getContext(), getString(R.string.drive_stop_popup_guide), Toast.LENGTH_SHORT).show();
            }
        });

        imageButtonClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        buttonCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        buttonStop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mListener != null) {
                    // Called before dismissDialog so the host gets distance and purpose while this
                    // fragment is still attached and mListener is set.
                    mListener.onPopupStop(carDistanceManager.getTotalDistance(), getChoicePurpose());
                }
                dismissDialog();

            }
        });

        radioGroupPurpose = view.findViewById(R.id.radioGroupPurpose);

        View radioe = view.findViewById(R.id.radioPurpose_e);
        radioe.setOnClickListener(onClickListener);

        View radioa = view.findViewById(R.id.radioPurpose_a);
        radioa.setOnClickListener(onClickListener);

        View radiog = view.findViewById(R.id.radioPurpose_g);
        radiog.setOnClickListener(onClickListener);

        Log.d("test", "purpose:" + purpose);

        // Only the codes e, a and g preselect a radio; null or any other value leaves none
        // checked, and Stop then reports an empty purpose unless the user picks one.
        if ("e".equals(purpose)) {
            radioGroupPurpose.check(R.id.radioPurpose_e);
        } else if ("a".equals(purpose)) {
            radioGroupPurpose.check(R.id.radioPurpose_a);
        } else if ("g".equals(purpose)) {
            radioGroupPurpose.check(R.id.radioPurpose_g);
        }

        return view;
    }

    /**
     * Inverse of the preselection in onCreateView: the checked radio id maps back to e, a or g,
     * and -1 from an empty group maps to an empty string.
     */
    private String getChoicePurpose() {

        int checkType = radioGroupPurpose.getCheckedRadioButtonId();

        if (checkType == R.id.radioPurpose_e) {
            return "e";
        } else if (checkType == R.id.radioPurpose_a) {
            return "a";
        } else if (checkType == R.id.radioPurpose_g) {
            return "g";
        } else {
            return "";
        }
    }


    /**
     * With the checkbox checked, false is written through
     * RegisterPreference.putDriveEndPopupEnable before closing; back press and outside touch,
     * allowed by setCancelable(true), close without passing through here and store nothing.
     */
    public void dismissDialog() {

        if (checkboxSetDisable.isChecked()) {
            RegisterPreference.putDriveEndPopupEnable(getContext(), false);
        }

        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment targetFragment = getTargetFragment();
        // A target fragment implementing the interface is preferred over the activity; if neither
        // implements it, mListener stays null and Stop only closes the dialog.
        if (targetFragment instanceof DriveStopDialogFragmentListener) {
            mListener = (DriveStopDialogFragmentListener) targetFragment;
        } else if (activity instanceof DriveStopDialogFragmentListener) {
            mListener = (DriveStopDialogFragmentListener) activity;
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Reset so a later attach resolves the listener again in onAttach.
        mListener = null;
    }
}
