/*
 * Asks the host to open settings for a user type; MagnaUserFragment sends COMMISSIONER.
 */
package com.component.kinetic.listener;

import com.selvitia.module.business.enums.UserType;

public interface OnMagnaSettingsClickListener {

    void onMagnaSettingsClicked(UserType userType);
}
