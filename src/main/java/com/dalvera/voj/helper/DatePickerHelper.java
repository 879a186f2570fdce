/*
 * Shows a date picker dialog as soon as a subclass instance is constructed and reports the picked
 * date back through the abstract onChoiceDate. The dialog starts at the date parsed from the given
 * text, or at today. It accepts dates from a fixed lower bound up to today. It hides the day,
 * month or year spinner when the format lacks dd, MM or yyyy. The chosen date is handed over as
 * yyyy-MM-dd text, as text in the caller's format and as epoch milliseconds.
 */
package com.dalvera.voj.helper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.DatePicker;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public abstract class DatePickerHelper {

    /**
     * Pattern used to parse the initial date, format the shown date and decide which spinners to
     * hide; it is set before build runs.
     */
    private String format;

    /**
     * Called once each time a date is set in the dialog; dateForServer is always yyyy-MM-dd, and
     * dateForShow uses format.
     */
    public abstract void onChoiceDate(String dateForServer, String dateForShow, long dateLong);

    /**
     * Opens the picker at today's date with format yyyy-MM-dd.
     */
    public DatePickerHelper(final Activity activity){
        this(activity, "");
    }

    private DatePickerHelper(final Activity activity, final String date){
        this(activity, date, "yyyy-MM-dd");
    }

    /**
     * Lets subclasses pass an initial date and a pattern; the dialog is built and shown inside the
     * constructor, so it appears as soon as the object exists.
     */
    protected DatePickerHelper(final Activity activity, final String date, String format){
        this.format = format;
        build(activity, date);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * build passes it to the dialog; it reads format only at callback time.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener
            = new DatePickerDialog.OnDateSetListener() {

        // called when a date is set in the dialog
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {

            // Calendar.getInstance keeps the current time of day, so dateLong is the chosen day at
            // the present clock time, not at midnight.
            Calendar calendar = Calendar.getInstance();
            calendar.set(selectedYear, selectedMonth, selectedDay);
            SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREAN);
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.KOREAN);
            String dateForShow = sdf.format(Long.valueOf(calendar.getTimeInMillis()));
            String dateForServer = serverDateFormat.format(Long.valueOf(calendar.getTimeInMillis()));
            onChoiceDate(dateForServer, dateForShow, calendar.getTimeInMillis());
        }
    };

    /**
     * Picks the initial date, sets the selectable range, shows the dialog and then hides the
     * spinners for fields missing from format.
     */
    private void build(final Activity activity, final String date){

        int curYear;
        int curMonth;
        int curDay;
        GregorianCalendar now = new GregorianCalendar();
        curYear = now.get(GregorianCalendar.YEAR);
        curMonth = now.get(GregorianCalendar.MONTH);
        curDay = now.get(GregorianCalendar.DATE);

        // If the text does not match format, the parse error is printed and the dialog falls back
        // to today.
        if(date != null && !TextUtils.isEmpty(date)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.KOREAN);
            try {
                Date mDate = simpleDateFormat.parse(date);
                Calendar mCalendar = Calendar.getInstance();
                mCalendar.setTime(mDate);

                curYear = mCalendar.get(GregorianCalendar.YEAR);
                curMonth = mCalendar.get(GregorianCalendar.MONTH);
                curDay = mCalendar.get(GregorianCalendar.DATE);

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // date picker dialog
        Calendar minCalendar = Calendar.getInstance();
        Calendar maxCalendar = Calendar.getInstance();
        // Calendar months are 0-based, so the month argument 1 means February.
        minCalendar.set(2016, 1, 1);
        // The latest selectable date is today.
        maxCalendar.set(now.get(GregorianCalendar.YEAR), now.get(GregorianCalendar.MONTH), now.get(GregorianCalendar.DATE));

        DatePickerDialog dpd = null;
        // Before Lollipop the dialog is wrapped in a Holo light theme; otherwise it uses the
        // activity's own theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            dpd = new DatePickerDialog(new ContextThemeWrapper(activity,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar), datePickerListener, curYear, curMonth, curDay);
            dpd.getDatePicker().setMinDate(minCalendar.getTime().getTime());
            dpd.getDatePicker().setMaxDate(maxCalendar.getTime().getTime());
            dpd.show();
        }else{
            dpd = new DatePickerDialog(activity
                    , datePickerListener, curYear, curMonth, curDay);
            dpd.getDatePicker().setMinDate(minCalendar.getTime().getTime());
            dpd.getDatePicker().setMaxDate(maxCalendar.getTime().getTime());
            dpd.show();
        }

        // Hiding happens only for a non-empty format; for example yyyy-MM hides the day spinner
        // and keeps month and year.
        if(!TextUtils.isEmpty(format)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                if (!format.contains("dd")) {
                    // From Lollipop on, spinners are looked up by the platform's internal ids; if
                    // an id or view is not found, nothing is hidden.
                    int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
                    if (daySpinnerId != 0) {
                        View daySpinner = dpd.findViewById(daySpinnerId);
                        if (daySpinner != null) {
                            daySpinner.setVisibility(View.GONE);
                        }
                    }
                }

                if (!format.contains("MM")) {
                    int monthSpinnerId = Resources.getSystem().getIdentifier("month", "id", "android");
                    if (monthSpinnerId != 0) {
                        View monthSpinner = dpd.findViewById(monthSpinnerId);
                        if (monthSpinner != null) {
                            monthSpinner.setVisibility(View.GONE);
                        }
                    }
                }

                if (!format.contains("yyyy")) {
                    int yearSpinnerId = Resources.getSystem().getIdentifier("year", "id", "android");
                    if (yearSpinnerId != 0) {
                        View yearSpinner = dpd.findViewById(yearSpinnerId);
                        if (yearSpinner != null) {
                            yearSpinner.setVisibility(View.GONE);
                        }
                    }
                }
            }else{

                try {
                    // Before Lollipop, the DatePicker is read from DatePickerDialog's mDatePicker
                    // field, and its year, month and day pickers are found by field name, under
                    // both the Picker and Spinner spellings.
                    Field mDatePickerField[] = DatePickerDialog.class.getDeclaredFields();
                    for (Field field : mDatePickerField) {
                        if (field.getName().equals("mDatePicker")) {
                            field.setAccessible(true);
                            DatePicker mDatePicker = (DatePicker) field.get(dpd);
                            Field mDatePickerFields[] = field.getType().getDeclaredFields();
                            for (Field pickerField : mDatePickerFields) {
                                if ("mYearPicker".equals(pickerField.getName()) || "mYearSpinner".equals(pickerField.getName())) {
                                    if(!format.contains("yyyy")) {
                                        hidePicker(pickerField, mDatePicker);
                                    }
                                }
                                if ("mMonthPicker".equals(pickerField.getName()) || "mMonthSpinner".equals(pickerField.getName())) {
                                    if(!format.contains("MM")) {
                                        hidePicker(pickerField, mDatePicker);
                                    }
                                }
                                if ("mDayPicker".equals(pickerField.getName()) || "mDaySpinner".equals(pickerField.getName())) {
                                    if(!format.contains("dd")) {
                                        hidePicker(pickerField, mDatePicker);
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the view held in pickerField of the given DatePicker and hides it; any failure,
     * including a null view, is printed and ignored.
     */
    private void hidePicker(Field pickerField, DatePicker mDatePicker){
        try {
            pickerField.setAccessible(true);
            View picker = (View) pickerField.get(mDatePicker);
            picker.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
