/*
 * Wires the settings fragment's layout to its fields and click handlers with ButterKnife. The
 * constructor looks up nine views in the given root and stores four of them in the fragment's
 * fields. It gives all nine a click listener that calls the matching fragment method. Each
 * clickable view is also kept in a private field of this binder so that unbind can later remove
 * its listener. unbind clears the fragment's fields, the listeners and the binder's own
 * references, and a second call throws.
 */
package com.component.kinetic.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.component.kinetic.R;

public class UserSettingsFragment_ViewBinding<T extends UserSettingsFragment> implements Unbinder {

    /**
     * Fragment the views are bound into; it is null after unbind, which is how a repeated unbind
     * is detected.
     */
    protected T target;

    /**
     * These views are kept only so unbind can detach their click listeners; the fragment field for
     * the same view, where one exists, is cleared separately.
     */
    private View deviceDateTimeTextViewView;

    private View currentTemperatureSystemView;

    private View userModeLayoutView;

    private View commissionerModeView;

    private View autoSynxDateAndTimeView;

    private View modifyWlanSettingsView;

    private View temperatureSystemView;

    private View renameDeviceView;

    private View deteteProductTextViewView;

    /**
     * Must run on the UI thread because it touches views; a required view missing from source
     * makes ButterKnife throw, with the quoted description naming the field and method that needed
     * it.
     */
    @UiThread
    public UserSettingsFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // One lookup serves both the deviceDateTimeTextView field and its click handler, so the
        // same view is reused for the cast, the saved reference and the listener.
        view = Utils.findRequiredView(source, R.id.deviceDateTimeTextView,
                "field 'deviceDateTimeTextView' and method 'onDeviceDateTimeTextViewClicked'");
        // castView fails if the view with this id is not a TextView, so changing that view's type
        // in the layout breaks binding here rather than later.
        target.deviceDateTimeTextView = Utils.castView(view, R.id.deviceDateTimeTextView,
                "field 'deviceDateTimeTextView'", TextView.class);
        deviceDateTimeTextViewView = view;
        // The anonymous listener captures target, which is why unbind must remove it; the
        // debouncing base class ignores further clicks until its posted re-enable has run on the
        // main thread.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeviceDateTimeTextViewClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.currentTemperatureSystem,
                "field 'currentTemperatureSystem' and method 'onCurrentTemperatureSystemClicked'");
        target.currentTemperatureSystem = Utils.castView(view, R.id.currentTemperatureSystem,
                "field 'currentTemperatureSystem'", TextView.class);
        currentTemperatureSystemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCurrentTemperatureSystemClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.userMode,
                "field 'userModeLayout' and method 'onUserModeClicked'");
        // userModeLayout and commissionerMode are cast to ViewGroup, so those ids must name
        // layouts rather than text views.
        target.userModeLayout = Utils.castView(view, R.id.userMode, "field 'userModeLayout'",
                ViewGroup.class);
        userModeLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUserModeClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.commissionerMode,
                "field 'commissionerMode' and method 'onCommissionerModeClicked'");
        target.commissionerMode = Utils.castView(view, R.id.commissionerMode, "field 'commissionerMode'",
                ViewGroup.class);
        commissionerModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCommissionerModeClicked();
            }
        });
        // From here on the views get only click handlers and no fragment field, so this binder
        // holds the only reference to them.
        view = Utils.findRequiredView(source, R.id.autoSynxDateAndTime, "method 'onAutoSynxDateAndTimeClicked'");
        autoSynxDateAndTimeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAutoSynxDateAndTimeClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.modifyWlanSettings, "method 'onModifyWlanSettingsClicked'");
        modifyWlanSettingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onModifyWlanSettingsClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.temperatureSystem, "method 'onTemperatureSystemClicked'");
        temperatureSystemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTemperatureSystemClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.renameDevice, "method 'onRenameDeviceClicked'");
        renameDeviceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRenameDeviceClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.deteteProductTextView,
                "method 'onDeteteProductTextViewClicked'");
        deteteProductTextViewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDeteteProductTextViewClicked();
            }
        });
    }

    /**
     * Undoes the constructor in order: fragment fields first, then each saved view's listener,
     * then target; CallSuper requires any override to call this.
     */
    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws here instead of calling through the
        // already cleared view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.deviceDateTimeTextView = null;
        target.currentTemperatureSystem = null;
        target.userModeLayout = null;
        target.commissionerMode = null;

        // Removing the listener drops its captured reference to target, so a view that outlives
        // the fragment no longer keeps it reachable.
        this.deviceDateTimeTextViewView.setOnClickListener(null);
        this.deviceDateTimeTextViewView = null;
        this.currentTemperatureSystemView.setOnClickListener(null);
        this.currentTemperatureSystemView = null;
        this.userModeLayoutView.setOnClickListener(null);
        this.userModeLayoutView = null;
        this.commissionerModeView.setOnClickListener(null);
        this.commissionerModeView = null;
        this.autoSynxDateAndTimeView.setOnClickListener(null);
        this.autoSynxDateAndTimeView = null;
        this.modifyWlanSettingsView.setOnClickListener(null);
        this.modifyWlanSettingsView = null;
        this.temperatureSystemView.setOnClickListener(null);
        this.temperatureSystemView = null;
        this.renameDeviceView.setOnClickListener(null);
        this.renameDeviceView = null;
        this.deteteProductTextViewView.setOnClickListener(null);
        this.deteteProductTextViewView = null;

        // Cleared last, which arms the already-cleared check for any later call.
        this.target = null;
    }
}
