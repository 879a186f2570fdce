/*
 * Shows a date picker dialog preset from a date string and reports the chosen day to a listener.
 * The caller passes the date and a SimpleDateFormat pattern as arguments; onCreateView parses the
 * date with that pattern, falling back to today when it is empty or unparsable. OK formats the
 * picked day as yyyy-MM-dd and in the given pattern and passes both plus epoch millis to the
 * listener found in onAttach, then dismisses.
 */
package com.dalvera.voj.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalvera.voj.R;
import com.dalvera.voj.util.JUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DatePickerDialogFragment extends BaseDialogFragment {

	private static final String ARG_DATE = "date";
    private static final String ARG_FORMAT = "format";

	private String date;
	private String format;
	private DatePicker datePicker;
	
	private Button buttonOk;
	private Button buttonCancel;

    /**
     * Set in onAttach and cleared in onDetach; stays null when neither the target fragment nor the
     * activity implements the interface, and then OK only closes the dialog.
     */
    private DatePickerDialogFragmentListener mListener;
	
	public interface DatePickerDialogFragmentListener {
		void onChoiceDate(String date, String formatText, long timeInMillis);
	}

	public DatePickerDialogFragment() {
		
	}
	
	public static DatePickerDialogFragment newInstance(String date, String format) {
		
		DatePickerDialogFragment fragment = new DatePickerDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_DATE, date);
        args.putString(ARG_FORMAT, format);
		fragment.setArguments(args);
		return fragment;
	}
	
	public static void showDialog(FragmentActivity fragmentActivity, String date) {

		// Defaults the pattern to yyyy-MM-dd, the same format as the first string the listener
		// always receives.
		showDialog(fragmentActivity, date, "yyyy-MM-dd");

	}

	public static void showDialog(FragmentActivity fragmentActivity, String date, String format) {

		newInstance(date, format)
				.show(fragmentActivity.getSupportFragmentManager(), DatePickerDialogFragment.class.getSimpleName());

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Above ICE_CREAM_SANDWICH the Holo light dialog theme is used; older versions get the
		// plain dialog theme.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog);
		} else {
			setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		final View view = inflater.inflate(R.layout.fragment_dialog_date_picker, container, false);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(true);

		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.parseColor("#FFFFFF"));
		// White rounded background with radius JUtil.getDpiToPixel(context, 2) replaces the window
		// background made transparent above.
		shape.setCornerRadius(JUtil.getDpiToPixel(getContext(), 2));
		view.setBackgroundDrawable(shape);

		date = getArguments().getString(ARG_DATE);
        format = getArguments().getString(ARG_FORMAT);
		
		GregorianCalendar calendar = new GregorianCalendar();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);

		if(!TextUtils.isEmpty(date)) {
			SimpleDateFormat sdfReg = new SimpleDateFormat(format, Locale.KOREAN);
			Date regDate;
			try {
				regDate = sdfReg.parse(date);
				Calendar cal = Calendar.getInstance();
				cal.setTime(regDate);

				year = cal.get(Calendar.YEAR);
				month = cal.get(Calendar.MONTH);
				day = cal.get(Calendar.DAY_OF_MONTH);

			}catch (ParseException e) {
				// year, month and day are only overwritten after parse succeeds, so a failure
				// keeps today's values.
				e.printStackTrace();
			}
		}
		
		datePicker = view.findViewById(R.id.datePicker);
		datePicker.updateDate(year, month, day);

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

				if(mListener != null) {
					// getInstance starts at the current moment and set changes only year, month
					// and day, so the reported millis keep the current time of day.
					Calendar cal = Calendar.getInstance();				
					
					cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					SimpleDateFormat sdfDefFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREAN);
					SimpleDateFormat sdfFormat = new SimpleDateFormat(format, Locale.KOREAN);
					// Example: with pattern yyyy.MM and the picker on month index 2, day 5, the
					// listener gets a date ending in -03-05 and a formatText ending in .03.
					String strFormat = sdfFormat.format(cal.getTimeInMillis());
					String strDefFormat = sdfDefFormat.format(cal.getTimeInMillis());
					mListener.onChoiceDate(strDefFormat, strFormat, cal.getTimeInMillis());					
				}
				
				dismissDialog();
			}
		});

		try {
			// Finds the spinners by position inside DatePicker's internal children; a layout that
			// doesn't match throws and is caught below before anything is hidden.
			ViewGroup pickerLayout = (ViewGroup) datePicker.getChildAt(0);
			ViewGroup spinners = (ViewGroup) pickerLayout.getChildAt(0);

			// Checks run in the order year, month, day and hide only the first field missing from
			// the pattern; for yyyy-MM the child at index 2 is hidden, for yyyy-MM-dd none.
			if (!format.contains("yyyy")) {
				spinners.getChildAt(0).setVisibility(View.GONE);
			} else if (!format.contains("MM")) {
				spinners.getChildAt(1).setVisibility(View.GONE);
			} else if (!format.contains("dd")) {
				spinners.getChildAt(2).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public void dismissDialog() {
		dismiss();
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment targetFragment = getTargetFragment();
        if (targetFragment instanceof DatePickerDialogFragmentListener) {
            mListener = (DatePickerDialogFragmentListener) targetFragment;
        } else if (activity instanceof DatePickerDialogFragmentListener) {
            mListener = (DatePickerDialogFragmentListener) activity;
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        mListener = null;
    }

}
