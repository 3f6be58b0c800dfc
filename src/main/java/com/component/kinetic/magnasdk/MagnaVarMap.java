package com.component.kinetic.magnasdk;

import java.util.TreeMap;

/**
 * The vars of a device by var id.
 */
class MagnaVarMap extends TreeMap<String, MagnaVar> {
}
