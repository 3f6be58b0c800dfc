/*
 * Fills three view fields of a DeviceScanView from the source view: the content layout, the
 * scanning animation and the information text. Each is looked up by ID and cast to the field's
 * type. unbind() nulls those fields and its own target, so each binding can be unbound only once.
 */
package com.component.svara.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.component.kinetic.view.ScanningForDeviceAnimation;
import com.component.svara.R;

public class DeviceScanView_ViewBinding<T extends DeviceScanView> implements Unbinder {
  protected T target;

  @UiThread
  public DeviceScanView_ViewBinding(T target, View source) {
    this.target = target;

    target.mDeviceProduct = Utils.findRequiredViewAsType(source, R.id.fragment_scan_for_device_content, "field 'mDeviceProduct'", RelativeLayout.class);
    target.scanningForDeviceAnimation = Utils.findRequiredViewAsType(source, R.id.device_scan_animation_view, "field 'scanningForDeviceAnimation'", ScanningForDeviceAnimation.class);
    target.mInformationView = Utils.findRequiredViewAsType(source, R.id.device_scan_information_view, "field 'mInformationView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target doubles as the bound flag: it is non-null only between the constructor and the first
    // unbind().
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mDeviceProduct = null;
    target.scanningForDeviceAnimation = null;
    target.mInformationView = null;

    this.target = null;
  }
}
