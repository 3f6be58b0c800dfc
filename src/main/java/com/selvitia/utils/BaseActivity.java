package com.selvitia.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import com.selvitia.utils.utils.AlertManager;
import com.selvitia.utils.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity of the host and its components, shown with the layout given to the constructor.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final int mLayoutId;
    private final List<Runnable> mPendingStateChanges = new ArrayList<>();
    private View.OnClickListener mNavigationClickListener;

    protected BaseActivity(@LayoutRes int layoutId) {
        mLayoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mLayoutId);
    }

    /**
     * Shows the icon as the action bar's home button; a tap on it goes to the listener.
     */
    protected void setupToolbar(Drawable navigationIcon, View.OnClickListener listener) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(navigationIcon);
        }
        mNavigationClickListener = listener;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && mNavigationClickListener != null) {
            mNavigationClickListener.onClick(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the change on the main thread: at once while the activity's state can change, or, once
     * its state is saved, in onResume, in the order requested.
     */
    public void requestStateChange(Runnable stateChange) {
        ThreadUtils.runOnMainThread(() -> {
            if (getSupportFragmentManager().isStateSaved() || !mPendingStateChanges.isEmpty()) {
                mPendingStateChanges.add(stateChange);
            } else {
                stateChange.run();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        while (!mPendingStateChanges.isEmpty()) {
            mPendingStateChanges.remove(0).run();
        }
    }

    protected void showNoConnectionAlertDialog(@StringRes int title, @StringRes int message, AlertManager.OnAlertViewDismissListener listener) {
        new AlertManager(this).showAlertDialog(getString(title), getString(message), listener);
    }

    public static void openWifiSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
