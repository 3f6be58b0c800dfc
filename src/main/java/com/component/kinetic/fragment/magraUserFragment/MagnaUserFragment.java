/*
 * Adds an options menu to the status screen and turns its settings item into a request for
 * commissioner settings, sent to the hosting activity.
 */
package com.component.kinetic.fragment.magraUserFragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.component.kinetic.R;
import com.component.kinetic.fragment.magnaStatusFragment.MagnaStatusFragment;
import com.component.kinetic.listener.OnMagnaSettingsClickListener;
import com.selvitia.module.business.enums.UserType;

/**
 * The end user's main screen: the status screen (current mode, mode pager, silent hours, scheduled
 * modes, summer bypass) with an options menu that opens the settings, which offer commissioner mode.
 */
public class MagnaUserFragment extends MagnaStatusFragment {

    private OnMagnaSettingsClickListener mClickListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is used only if it implements OnMagnaSettingsClickListener; otherwise the
        // listener stays null and the settings item does nothing here.
        if (activity instanceof OnMagnaSettingsClickListener) {
            mClickListener = (OnMagnaSettingsClickListener) activity;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without setHasOptionsMenu(true), onCreateOptionsMenu and onOptionsItemSelected are never
        // called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflated after super, so the end-user items follow any the status screen adds.
        inflater.inflate(R.menu.end_user_control, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings && mClickListener != null) {
            // The settings item always asks for commissioner settings, whoever is using the
            // screen.
            mClickListener.onMagnaSettingsClicked(UserType.COMMISSIONER);
        }
        // The item is still passed to super and its result returned, so handling the settings item
        // does not by itself mark the click consumed.
        return super.onOptionsItemSelected(item);
    }
}
