/*
 * Date picker dialog that opens on today. Choosing a day gives the host RecordWithTABActivity the
 * half-open range from that day's local midnight to the next one, in epoch milliseconds.
 */
package com.example.user.wave.Helper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.example.user.wave.RecordWithTABActivity;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this,
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time-of-day fields, so set() yields midnight rather than the current
        // hour.
        c.clear();
        c.set(year, month, dayOfMonth);
        long start = c.getTimeInMillis();
        // Calendar handles month and year rollover, so 31 December gives an end of 1 January;
        // month is 0-based, as the dialog reports it.
        c.add(Calendar.DAY_OF_MONTH, 1);
        ((RecordWithTABActivity) getActivity()).setTime(start, c.getTimeInMillis());
    }
}
