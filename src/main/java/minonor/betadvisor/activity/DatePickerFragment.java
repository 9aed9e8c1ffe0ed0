/*
 * Shows a date picker dialog and reports the chosen day to a listener. getInstance keeps the
 * initial date and the listener in plain fields, onCreateDialog opens the picker at that date or
 * at today, and onDateSet turns the picked day into a Date. Because the fields are not in the
 * arguments bundle, a recreation by the system leaves the listener null, and onCreate closes the
 * dialog.
 */
package minonor.betadvisor.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog that picks a date, today unless an initial date is given.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private Date initialDate;
    private OnPickListener listener;

    public static DatePickerFragment getInstance(Date initialDate, OnPickListener listener) {
        DatePickerFragment instance = new DatePickerFragment();
        instance.initialDate = initialDate;
        instance.listener = listener;
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            // Recreated by the system, which cannot hand the listener back: the dialog closes
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        if (initialDate != null) {
            calendar.setTime(initialDate);
        }
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current time of day, so picking 5 March 2016 (month 2, counted from
        // 0) yields 5 March 2016 at 00:00:00.000 in the default time zone.
        calendar.clear();
        calendar.set(year, month, day);
        listener.onPick(calendar.getTime());
    }

    public interface OnPickListener {
        void onPick(Date date);
    }
}
