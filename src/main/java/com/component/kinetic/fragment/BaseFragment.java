/*
 * Base for fragments whose whole view comes from one layout resource, passed to the constructor
 * and inflated in onCreateView. It also gives subclasses three helpers: opening a time picker
 * dialog as a child fragment tagged with a request code, writing a formatted Time into a TextView,
 * and showing a short toast.
 */
package com.component.kinetic.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.component.kinetic.fragment.dialogs.TimePickerDialogFragment;
import com.component.kinetic.model.Time;

public abstract class BaseFragment extends Fragment {

    @LayoutRes
    private final int layoutId;

    protected BaseFragment(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false);
    }

    void pickTime(String requestCode, Time defaultTime) {
        // The request code travels with the dialog so whoever receives the picked time can tell
        // which field it belongs to.
        TimePickerDialogFragment.create(requestCode, defaultTime).show(getChildFragmentManager(), null);
    }

    void setTimeToTextView(TextView view, Time time) {
        view.setText(Time.format(getActivity(), time));
    }

    protected void showToast(@StringRes int messageId) {
        // Reads the application context through getActivity(), so this must be called while the
        // fragment is attached; detached, getActivity() is null and this throws.
        Toast.makeText(getActivity().getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
    }
}
