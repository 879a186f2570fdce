package com.dalvera.voj.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.dalvera.voj.R;

/**
 * Short-lived overlay that closes itself 1.5 seconds after its view is created.
 */
public class LoadingDialogFragment extends BaseDialogFragment {

	public LoadingDialogFragment() {
	}

	public static LoadingDialogFragment newInstance(Activity activity) {
		LoadingDialogFragment fragment = new LoadingDialogFragment();
		Bundle arguments = new Bundle();
		
		fragment.setArguments(arguments);
		return fragment;
	}

	public static void showDialog(FragmentActivity activity) {
		LoadingDialogFragment dialogFragment = newInstance(activity);
		dialogFragment.show(activity.getSupportFragmentManager(), LoadingDialogFragment.class.getSimpleName());
	}

    /**
     * Created without a Looper, so it binds to the creating thread's looper. The fragment must
     * therefore be constructed on a thread that has one, such as the main thread.
     */
    private Handler dissmissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissDialog();
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_loading, container,
				false);

		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back can dismiss the overlay before the timer fires.
		setCancelable(true);

        // Dismiss automatically after 1.5 seconds
        dissmissHandler.sendEmptyMessageDelayed(0, 1500);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		// A view destroyed before the timer fires (rotation, closing) takes its pending dismiss
		// along; a new view sets its own.
		dissmissHandler.removeMessages(0);
		super.onDestroyView();
	}

	public void dismissDialog() {
		// The timer may fire after the state was saved (app in the background).
		dismissAllowingStateLoss();
	}
}
