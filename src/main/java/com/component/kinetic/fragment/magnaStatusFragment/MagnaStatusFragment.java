/*
 * Hosts the status screen as two child fragments: the top panel goes in topContainer and the
 * bottom panel in bottomContainer.
 */
package com.component.kinetic.fragment.magnaStatusFragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import butterknife.ButterKnife;

import com.component.kinetic.R;
import com.component.kinetic.fragment.BaseMagnaFragment;

public class MagnaStatusFragment extends BaseMagnaFragment {

    public MagnaStatusFragment() {
        super(R.layout.fragment_status);
    }

    public static String getFragmentTag() {
        return MagnaStatusFragment.class.getName();
    }

    public static Fragment getOrCreate(FragmentManager fragmentManager){
        Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag());
        if(fragment == null){
            fragment = new MagnaStatusFragment();
        }
        return fragment;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        // getOrCreate looks up the child manager by the same class-name tag that is used here.
        // After recreation, the restored child is therefore reused instead of a duplicate being
        // added.
        Fragment fragment = MagnaStatusBottomFragment.getOrCreate(getChildFragmentManager());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.bottomContainer, fragment, fragment.getClass().getName()).commit();

        // The top panel is committed in its own transaction, after the bottom panel.
        Fragment fragmentTop = MagnaStatusTopFragment.getOrCreate(getChildFragmentManager());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.topContainer, fragmentTop, fragmentTop.getClass().getName()).commit();
    }

    @Override
    public void updateUI() {
    }
}
