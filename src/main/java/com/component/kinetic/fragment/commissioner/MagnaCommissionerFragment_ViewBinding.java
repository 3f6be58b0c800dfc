/*
 * Binds the nine views of the commissioner screen into MagnaCommissionerFragment's fields and
 * clears them again on unbind. The constructor looks up each id in the source root and casts it to
 * the field's type. It fails at once if an id is missing or names a view of the wrong type. No
 * click handlers are attached, so unbind only nulls the fragment's fields and then target.
 */
package com.component.kinetic.fragment.commissioner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.kinetic.R;
import com.component.kinetic.view.commissioner.CommissionerSettingsView;

public class MagnaCommissionerFragment_ViewBinding<T extends MagnaCommissionerFragment> implements Unbinder {

    /**
     * Null once unbind has run, which turns any later unbind into an IllegalStateException.
     */
    protected T target;

    @UiThread
    public MagnaCommissionerFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The settings id must be a CommissionerSettingsView; the other eight ids must be
        // TextViews.
        target.graphView = Utils.findRequiredViewAsType(source, R.id.settingsView, "field 'graphView'", CommissionerSettingsView.class);
        target.internalRelativeHumidityView = Utils.findRequiredViewAsType(source, R.id.internalRelativeHumidity, "field 'internalRelativeHumidityView'", TextView.class);
        target.externalRelativeHumidityView = Utils.findRequiredViewAsType(source, R.id.externalRelativeHumidity, "field 'externalRelativeHumidityView'", TextView.class);
        target.airSupplyTemperatureView = Utils.findRequiredViewAsType(source, R.id.airSupplyTemperature, "field 'airSupplyTemperatureView'", TextView.class);
        target.internalTemperatureView = Utils.findRequiredViewAsType(source, R.id.internalTemperature, "field 'internalTemperatureView'", TextView.class);
        target.extractFlowRateView = Utils.findRequiredViewAsType(source, R.id.extractFlowRate, "field 'extractFlowRateView'", TextView.class);
        target.supplyFlowRateView = Utils.findRequiredViewAsType(source, R.id.supplyFlowRate, "field 'supplyFlowRateView'", TextView.class);
        target.extractTextView = Utils.findRequiredViewAsType(source, R.id.extractTextView, "field 'extractTextView'", TextView.class);
        target.supplyTextView = Utils.findRequiredViewAsType(source, R.id.supplyTextView, "field 'supplyTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        final T target = this.target;
        // Guards against a second unbind; the fields below would already be null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.graphView = null;
        target.internalRelativeHumidityView = null;
        target.externalRelativeHumidityView = null;
        target.airSupplyTemperatureView = null;
        target.internalTemperatureView = null;
        target.extractFlowRateView = null;
        target.supplyFlowRateView = null;
        target.extractTextView = null;
        target.supplyTextView = null;

        // Cleared last so the guard above trips on any later call.
        this.target = null;
    }
}
