/*
 * Pairs a service UUID with a name and compares pairs field by field.
 */
package com.component.kinetic.magnasdk;

import java.util.UUID;

public class MagnaDeviceServiceFilter {

    public UUID uuid_;
    public String name_;

    MagnaDeviceServiceFilter(UUID uuid, String name) {
        uuid_ = uuid;
        name_ = name;
    }

    /**
     * Null fields or a null rhs throw NullPointerException.
     */
    boolean isEqualTo(MagnaDeviceServiceFilter rhs) {
        return uuid_.compareTo(rhs.uuid_) == 0 && name_.compareTo(rhs.name_) == 0;
    }

}
