/*
 * Shows a 24-hour time picker and posts the chosen time on the default EventBus as a
 * TimeSelectedEvent, tagged with a request code from the caller so a listener can tell which
 * picker answered. create stores the code and a default Time in the arguments, onCreateDialog
 * opens the picker at that Time, and onTimeSet wraps the picked hour and minute in a new Time.
 */
package com.component.kinetic.fragment.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.component.kinetic.R;
import com.component.kinetic.event.TimeSelectedEvent;
import com.component.kinetic.model.Time;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private final static String EXTRA_TIME = "time";
    private final static String EXTRA_REQUEST_CODE = "request_code";

    public static TimePickerDialogFragment create(String requestCode, Time defaultTime) {
        TimePickerDialogFragment fragment = new TimePickerDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(EXTRA_TIME, defaultTime);
        arguments.putString(EXTRA_REQUEST_CODE, requestCode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Time defaultTime = getArguments().getParcelable(EXTRA_TIME);

        int hour, minute;

        // A null default falls back to the current local time, so a picker opened at 14:05 starts
        // at 14:05.
        if (defaultTime != null) {
            hour = defaultTime.getHour();
            minute = defaultTime.getMinute();
        } else {
            Calendar c = Calendar.getInstance();
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        }

        // The final true selects the 24-hour view, and this fragment receives the picked time.
        return new TimePickerDialog(getActivity(), R.style.DialogStyle, this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Read back from the arguments, so the code is still there after the fragment is
        // recreated.
        String requestCode = getArguments().getString(EXTRA_REQUEST_CODE);
        Time time = new Time(hourOfDay, minute);
        EventBus.getDefault().post(new TimeSelectedEvent(requestCode, time));
    }
}
