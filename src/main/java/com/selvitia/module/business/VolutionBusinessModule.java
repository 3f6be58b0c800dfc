package com.selvitia.module.business;

import android.content.Context;

import com.selvitia.module.business.interfaces.VolutionComponent;
import com.selvitia.module.business.models.VolutionDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide registry of the host: the application context and the registered components, in
 * the order they were registered.
 */
public class VolutionBusinessModule {

    private static VolutionBusinessModule sInstance;

    private Context mContext;
    private final List<VolutionComponent> mComponents = new ArrayList<>();

    public static synchronized VolutionBusinessModule getInstance() {
        if (sInstance == null) {
            sInstance = new VolutionBusinessModule();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void registerComponent(VolutionComponent component) {
        mComponents.add(component);
    }

    public List<VolutionComponent> getRegisteredComponents() {
        return mComponents;
    }

    /**
     * True when a registered component's storage holds a device of that component's type.
     */
    public boolean hasMagnaDeviceInDatabase() {
        for (VolutionComponent component : mComponents) {
            for (VolutionDevice device : component.getVolutionDatabaseStorage().readAddedDevices()) {
                if (device.getType() == component.getDeviceType()) {
                    return true;
                }
            }
        }
        return false;
    }
}
