/*
 * Reports a mode click together with the type of user making it.
 */
package com.component.kinetic.listener;

import com.selvitia.module.business.enums.UserType;

public interface OnMagnaSettingsModeClickListener {

    void onMagnaModeClicked(UserType userType);
}
