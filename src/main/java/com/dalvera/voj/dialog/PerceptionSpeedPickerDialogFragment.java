/*
 * Lets the user pick one of three distance options on a number picker and reports the chosen index
 * to a listener. showDialog passes the current stored value through newInstance into the
 * arguments, and onCreateView turns that value into a picker index. The OK button sends the picker
 * index, not the distance, to mListener. onAttach chooses the listener, preferring a target
 * fragment over the host activity, and onDetach clears it.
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

public class PerceptionSpeedPickerDialogFragment extends BaseDialogFragment {

	/**
	 * Implemented by the target fragment or the host activity; index is 0, 1 or 2, matching 5km,
	 * 10km and 20km.
	 */
	public interface PerceptionSpeedPickerDialogFragmentListener{
		void onPerceptionSpeedSet(int index);
	}

	private static final String ARG_NUM = "perception_speed";

	private NumberPicker numberPicker;

	private Button buttonOk, buttonCancel;
	
	private PerceptionSpeedPickerDialogFragmentListener mListener;
	
	public PerceptionSpeedPickerDialogFragment() {
	}

	public static PerceptionSpeedPickerDialogFragment newInstance(
			Activity activity, int num) {
		PerceptionSpeedPickerDialogFragment fragment = new PerceptionSpeedPickerDialogFragment();
		
		Bundle arguments = new Bundle();
		arguments.putInt(ARG_NUM, num);
		
		fragment.setArguments(arguments);
		return fragment;
	}

	public static void showDialog(FragmentActivity activity, int num) {
		PerceptionSpeedPickerDialogFragment dialogFragment = newInstance(activity, num);
		dialogFragment.show(activity.getSupportFragmentManager(), PerceptionSpeedPickerDialogFragment.class.getSimpleName());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// SDK versions above ICE_CREAM_SANDWICH get the Holo light dialog theme, and older
		// versions get the plain dialog theme.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
		} else
			setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_dialog_perception_speed_picker, container,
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
				// With no listener attached, the choice is dropped but the dialog still closes.
				if(mListener != null) {
					mListener.onPerceptionSpeedSet(numberPicker.getValue());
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
		numberPicker.setMaxValue(2);
		// With wrapping off, NumberPicker clamps any value set outside 0 to 2 to the nearest end.
		numberPicker.setWrapSelectorWheel(false);

		// The displayed labels replace the numbers, so indexes 0 to 2 show these strings.
		numberPicker.setDisplayedValues(new String[]{"5km", "10km", "20km"});

		int speed = getArguments().getInt(ARG_NUM);
		// Integer division maps the stored value to an index: 5 gives 4/5 = 0 and 10 gives 9/5 =
		// 1. 0 gives -1/5 = 0 because Java truncates toward zero, and setValue clamps any result
		// above 2.
		int index = (speed - 1) / 5;
		numberPicker.setValue(index);
		
		return view;
	}
	
	public void dismissDialog() {
		this.dismiss();
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // A target fragment that implements the interface wins over the activity; if neither
        // implements it, mListener stays null.
        Fragment parentFragment = getTargetFragment();
        
        if (parentFragment instanceof PerceptionSpeedPickerDialogFragmentListener) {
            mListener = (PerceptionSpeedPickerDialogFragmentListener) parentFragment;
        } else if (activity instanceof PerceptionSpeedPickerDialogFragmentListener) {
            mListener = (PerceptionSpeedPickerDialogFragmentListener) activity;
        }
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a click after detach does not call into a host that is gone.
		mListener = null;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
}
