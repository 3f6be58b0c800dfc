/*
 * Told with the MagnaVar whose value has changed.
 */
package com.component.kinetic.magnasdk;

public interface MagnaVarChangeListener {
    void onVarChanged(MagnaVar var);
}
