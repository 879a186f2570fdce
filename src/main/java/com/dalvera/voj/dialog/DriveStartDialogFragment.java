/*
 * Shows a frameless dialog that confirms starting a drive and lets the user pick a purpose.
 * onCreateView sends the screen to analytics and builds a CarDistanceManager over the inflated
 * view; Start reads its total distance and the selected purpose code, passes them to the listener
 * resolved in onAttach, then dismisses. Close and Cancel only dismiss.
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
import android.widget.ImageButton;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvera.voj.R;
import com.dalvera.voj.manager.CarDistanceManager;
import com.dalvera.voj.manager.GoogleAnalyticsManager_v2;

public class DriveStartDialogFragment extends BaseDialogFragment {
	
	private ImageButton imageButtonClose;
	private Button buttonStart;
	private Button buttonCancel;

	private DriveStartDialogFragmentListener mListener;
	
	/**
	 * Bound to the inflated view in onCreateView; its total distance is the value Start reports.
	 */
	private CarDistanceManager carDistanceManager;

	private RadioGroup radioGroupPurpose;

	/**
	 * Shared click listener for the purpose radios; its body is empty, so the choice is read from
	 * radioGroupPurpose only when Start is pressed.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {

		}
	};
	
	public interface DriveStartDialogFragmentListener {
		void onPopupStart(int totalDistance, String purposeTxt);
	}
	
	public DriveStartDialogFragment() {
		
	}
	
	public static DriveStartDialogFragment newInstance(Activity activity) {
		
		DriveStartDialogFragment fragment = new DriveStartDialogFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	public static void showDialog(FragmentActivity fragmentActivity) {
		
		newInstance(fragmentActivity)
		.show(fragmentActivity.getSupportFragmentManager(), DriveStartDialogFragment.class.getSimpleName());
		
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.fragment_dialog_drive_start, container, false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back press and outside touch close the dialog without calling the listener.
		setCancelable(true);

		// Runs on every view creation, so a recreated dialog reports the screen again.
		GoogleAnalyticsManager_v2.sendScreen(getActivity(), R.string.analytics_drive_start_popup);


		//현재주행 초기화
		carDistanceManager = new CarDistanceManager(getActivity(), view);
		
		imageButtonClose = view.findViewById(R.id.imageButtonClose);
		buttonStart = view.findViewById(R.id.buttonStart);
		buttonCancel = view.findViewById(R.id.buttonCancel);
		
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
		
		buttonStart.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(mListener != null) {
					// The listener is called before dismiss, while the fragment is still attached
					// and onDetach has not yet cleared mListener.
					mListener.onPopupStart(carDistanceManager.getTotalDistance(), getChoicePurpose());
					Log.d("changmini", "distance : " +  carDistanceManager.getTotalDistance());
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
		
		return view;
	}

	/**
	 * Maps the checked radio id to a one-letter purpose code; getCheckedRadioButtonId returns -1
	 * when nothing is checked, which falls through to the empty string.
	 */
	private String getChoicePurpose() {
		
		int checkType = radioGroupPurpose.getCheckedRadioButtonId();

		if(checkType == R.id.radioPurpose_e) {
			return "e";
		} else if(checkType == R.id.radioPurpose_a) {
			return "a";
		} else if(checkType == R.id.radioPurpose_g) {
			return "g";
		} else {
			return "";
		}
	}

	
	public void dismissDialog() {
		dismiss();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// A target fragment implementing the interface wins over the activity; if neither does,
		// mListener stays null and Start just closes the dialog.
		Fragment targetFragment = getTargetFragment();
		if (targetFragment instanceof DriveStartDialogFragmentListener) {
			mListener = (DriveStartDialogFragmentListener)targetFragment;
		} else if(activity instanceof DriveStartDialogFragmentListener) {
			mListener = (DriveStartDialogFragmentListener) activity;
		}
	}
	
	@Override
	public void onDetach() {
		
		super.onDetach();
		// Reset so a later attach resolves the listener again in onAttach.
		mListener = null;
	}

}
