/*
 * Supplies a swipeable pager with one ModeFragment per entry of FanMode.SWITCHABLE_MODES, in that
 * array's order.
 */
package com.component.kinetic.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.component.kinetic.fragment.ModeFragment;
import com.component.kinetic.model.FanMode;

public class ModesAdapter extends FragmentPagerAdapter {

    public ModesAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return FanMode.SWITCHABLE_MODES.length;
    }

    @Override
    public Fragment getItem(int position) {
        ModeFragment modeFragment = new ModeFragment();

        Bundle args = new Bundle();
        // The fragment reads its mode from the "mode" argument; position 0 gets
        // SWITCHABLE_MODES[0], and so on, with getCount bounding the positions.
        args.putSerializable("mode", FanMode.SWITCHABLE_MODES[position]);
        modeFragment.setArguments(args);

        return modeFragment;
    }
}
