/*
 * Lets the user pick one of nine minute options on a number picker and reports the chosen position
 * to a listener. showDialog passes the current stored minutes through newInstance into the
 * arguments, and onCreateView maps them to a picker index. The OK button sends that index, not the
 * minutes, to mListener. onAttach chooses the listener, preferring a target fragment over the host
 * activity, and onDetach clears it so later clicks report nothing.
 */
package com.dalvera.voj.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvera.voj.R;

public class PerceptionTimePickerDialogFragment extends BaseDialogFragment {

	public interface PerceptionTimePickerDialogFragmentListener{
		/**
		 * index is the picker position from 0 to 8, in the order of the displayed labels, not a
		 * minute count.
		 */
		void onPerceptionTimeSet(int index);
	}

	private static final String ARG_NUM = "perception_time";

	private NumberPicker numberPicker;

	private Button buttonOk, buttonCancel;
	
	private PerceptionTimePickerDialogFragmentListener mListener;
	
	public PerceptionTimePickerDialogFragment() {
	}

	public static PerceptionTimePickerDialogFragment newInstance(
			Activity activity, int num) {
		PerceptionTimePickerDialogFragment fragment = new PerceptionTimePickerDialogFragment();
		
		Bundle arguments = new Bundle();
		arguments.putInt(ARG_NUM, num);
		
		fragment.setArguments(arguments);
		return fragment;
	}

	public static void showDialog(FragmentActivity activity, int num) {
		PerceptionTimePickerDialogFragment dialogFragment = newInstance(activity, num);
		dialogFragment.show(activity.getSupportFragmentManager(), PerceptionTimePickerDialogFragment.class.getSimpleName());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// SDK versions above ICE_CREAM_SANDWICH use the Holo light dialog theme, and older
		// versions use the plain dialog theme.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
		} else
			setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_dialog_perception_time_picker, container,
				false);

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(true);


		buttonOk = view.findViewById(R.id.buttonOk);
		buttonCancel = view.findViewById(R.id.buttonCancel);

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissDialog();
			}
		});

		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If nothing implements the listener, the selection is lost but the dialog still
				// dismisses.
				if(mListener != null) {
					mListener.onPerceptionTimeSet(numberPicker.getValue());
				}

				dismissDialog();
			}
		});

		numberPicker = view.findViewById(R.id.numberPicker);
		numberPicker.setFormatter(new NumberPicker.Formatter() {
			public String format(int value) {
				return String.format("%02d", value);
			}
		});
		numberPicker.setMinValue(0);
		numberPicker.setMaxValue(8);
		// With wrapping off, setValue clamps out-of-range indexes: a stored 0 or less maps to -1
		// or below and lands on 0, and anything above 8 lands on 8.
		numberPicker.setWrapSelectorWheel(false);

		// Nine labels fill positions 0 to 8 and match the max value set above; the mapping below
		// and the listener both depend on this order.
		numberPicker.setDisplayedValues(new String[]{"1분", "2분", "3분", "4분", "5분", "8분", "10분", "15분", "20분"});

		int time = getArguments().getInt(ARG_NUM);

		// Map the stored minutes to the picker index
		int index;

		// 1 to 5 minutes map to indexes 0 to 4, for example 3 gives 2. 8, 10, 15 and 20 map to 5,
		// 6, 7 and 8. Any other value is used as the index unchanged.
		if (time <= 5) {
			index = time - 1;
		} else if (time == 8) {
			index = 5;
		} else if (time == 10) {
			index = 6;
		} else if (time == 15) {
			index = 7;
		} else if (time == 20) {
			index = 8;
		} else {
			// For example, 6 stays 6, which the picker shows as 10분, and 30 is clamped to 8.
			index = time;
		}

		numberPicker.setValue(index);
		
		return view;
	}
	
	public void dismissDialog() {
		this.dismiss();
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        Fragment parentFragment = getTargetFragment();
        
        // A target fragment that implements the interface wins over the activity; if neither
        // implements it, mListener stays null.
        if (parentFragment instanceof PerceptionTimePickerDialogFragmentListener) {
            mListener = (PerceptionTimePickerDialogFragmentListener) parentFragment;
        } else if (activity instanceof PerceptionTimePickerDialogFragmentListener) {
            mListener = (PerceptionTimePickerDialogFragmentListener) activity;
        }
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a late click does not reach a host the fragment has left.
		mListener = null;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
}
