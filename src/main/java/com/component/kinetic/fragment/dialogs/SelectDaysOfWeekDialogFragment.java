/*
 * Shows an alert dialog with seven weekday checkboxes and an "all days" box, preloaded from a Days
 * value, and posts a DaysSelectedEvent with the chosen days on the default EventBus when OK is
 * pressed. create stores the Days in the fragment arguments, onCreateDialog builds the view
 * through onCreateDialogView, and that method wires the listeners before restoring the checks. The
 * day boxes and the all-days box keep each other in step, and two flags stop their listeners from
 * setting each other off in a loop. Days are indexed Monday to Sunday, 0 to 6, both when read from
 * and written back to Days.
 */
package com.component.kinetic.fragment.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.component.kinetic.R;
import com.component.kinetic.event.DaysSelectedEvent;
import com.component.kinetic.model.Days;

import org.greenrobot.eventbus.EventBus;

/**
 * Permit to have a dialog day of the week picker (mon, tue, wed ...)
 */
public class SelectDaysOfWeekDialogFragment extends DialogFragment {
    /**
     * Bundle key that create writes the Days under and onCreateDialogView reads back.
     */
    private static final String EXTRA_DAYS = "days";

    private CheckBox allDaysCheckBox;
    private CheckBox mondayCheckBox;
    private CheckBox tuesdayCheckBox;
    private CheckBox wednesdayCheckBox;
    private CheckBox thursdayCheckBox;
    private CheckBox fridayCheckBox;
    private CheckBox saturdayCheckBox;
    private CheckBox sundayCheckBox;

    // Guards against the listeners of the day and "all days" boxes triggering each other
    private boolean lookUpdateAllDaysState;
    /**
     * True only while allDaysCheckBoxChange is setting the seven day boxes.
     */
    private boolean lookUpdateDayState;

    /**
     * A null selectedDays is stored as is, and onCreateDialogView then skips restoring any checks.
     */
    public static SelectDaysOfWeekDialogFragment create(Days selectedDays) {
        SelectDaysOfWeekDialogFragment fragment = new SelectDaysOfWeekDialogFragment();
        Bundle extras = new Bundle();
        extras.putParcelable(EXTRA_DAYS, selectedDays);

        fragment.setArguments(extras);
        return fragment;
    }

    @SuppressLint("InflateParams")
    public View onCreateDialogView(LayoutInflater inflater) {

        View rootView = inflater.inflate(R.layout.dialog_days_of_week, null);

        allDaysCheckBox = rootView.findViewById(R.id.allDaysCheckBox);
        mondayCheckBox = rootView.findViewById(R.id.mondayCheckBox);
        tuesdayCheckBox = rootView.findViewById(R.id.tuesdayCheckBox);
        wednesdayCheckBox = rootView.findViewById(R.id.wednesdayCheckBox);
        thursdayCheckBox = rootView.findViewById(R.id.thursdayCheckBox);
        fridayCheckBox = rootView.findViewById(R.id.fridayCheckBox);
        saturdayCheckBox = rootView.findViewById(R.id.saturdayCheckBox);
        sundayCheckBox = rootView.findViewById(R.id.sundayCheckBox);

        // Listeners are attached before the checks are restored, so each restoring setChecked that
        // changes a box already runs updateAllDaysState.
        mondayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateAllDaysState());
        allDaysCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> allDaysCheckBoxChange());
        tuesdayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateAllDaysState());
        wednesdayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateAllDaysState());
        thursdayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateAllDaysState());
        fridayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateAllDaysState());
        saturdayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateAllDaysState());
        sundayCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateAllDaysState());

        // Expects the fragment to come from create, which always sets the arguments.
        Days selectedDays = getArguments().getParcelable(EXTRA_DAYS);
        if (selectedDays != null) {
            // Index 0 is Monday through index 6 Sunday, so the array needs at least seven entries.
            boolean[] selected = selectedDays.getSelectedAsBooleans();
            mondayCheckBox.setChecked(selected[0]);
            tuesdayCheckBox.setChecked(selected[1]);
            wednesdayCheckBox.setChecked(selected[2]);
            thursdayCheckBox.setChecked(selected[3]);
            fridayCheckBox.setChecked(selected[4]);
            saturdayCheckBox.setChecked(selected[5]);
            sundayCheckBox.setChecked(selected[6]);

            // A checkbox listener fires only when its state changes, so if no restored box
            // changed, nothing has synced the all-days box yet; this call makes sure it matches,
            // checked only when all seven are true.
            updateAllDaysState();
        }

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder;
        // Lollipop and later use the platform Material alert theme, and older versions use the
        // app's DialogStyle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogBuilder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);
        }

        // The day states are read when OK is clicked, in the same Monday-to-Sunday order that
        // getSelectedAsBooleans returns.
        dialogBuilder.setPositiveButton(R.string.ok, (dialogInterface, i) -> EventBus.getDefault().post(new DaysSelectedEvent(new Days(getSelectedDays()))));

        dialogBuilder.setNegativeButton(R.string.cancel, (dialog, whichButton) -> {
            dialog.dismiss();
        });

        // onCreateDialog replaces onCreateView here, so the view is built and passed to
        // onViewCreated by hand, with no saved state.
        View view = onCreateDialogView(getActivity().getLayoutInflater());
        onViewCreated(view, null);
        dialogBuilder.setView(view);

        return dialogBuilder.create();
    }

    private boolean[] getSelectedDays() {
        boolean days[] = {mondayCheckBox.isChecked(),
                          tuesdayCheckBox.isChecked(),
                          wednesdayCheckBox.isChecked(),
                          thursdayCheckBox.isChecked(),
                          fridayCheckBox.isChecked(),
                          saturdayCheckBox.isChecked(),
                          sundayCheckBox.isChecked()};
        return days;
    }

    private void updateAllDaysState() {
        // For example, unchecking Tuesday while all days are checked sets the all-days box to
        // false, and lookUpdateAllDaysState makes allDaysCheckBoxChange ignore that change so the
        // other six days stay checked.
        if (!lookUpdateDayState) {
            lookUpdateAllDaysState = true;
            allDaysCheckBox.setChecked(isSelectedAllDays());
            lookUpdateAllDaysState = false;
        }
    }

    private boolean isSelectedAllDays() {
        return mondayCheckBox.isChecked() && tuesdayCheckBox.isChecked() && wednesdayCheckBox.isChecked() && thursdayCheckBox.isChecked() && fridayCheckBox.isChecked() && saturdayCheckBox.isChecked() && sundayCheckBox.isChecked();
    }

    private void allDaysCheckBoxChange() {
        // Checking the all-days box sets every day to true, and lookUpdateDayState makes each day
        // listener skip updateAllDaysState while this runs.
        if (!lookUpdateAllDaysState) {
            lookUpdateDayState = true;
            mondayCheckBox.setChecked(allDaysCheckBox.isChecked());
            tuesdayCheckBox.setChecked(allDaysCheckBox.isChecked());
            wednesdayCheckBox.setChecked(allDaysCheckBox.isChecked());
            thursdayCheckBox.setChecked(allDaysCheckBox.isChecked());
            fridayCheckBox.setChecked(allDaysCheckBox.isChecked());
            saturdayCheckBox.setChecked(allDaysCheckBox.isChecked());
            sundayCheckBox.setChecked(allDaysCheckBox.isChecked());
            lookUpdateDayState = false;
        }
    }
}
