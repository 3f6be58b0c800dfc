/*
 * Implemented by whoever handles the user's choice to connect directly.
 */
package com.component.kinetic.listener;

public interface OnConnectDirectlyClickListener {

    void onConnectDirectlyClicked();
}
