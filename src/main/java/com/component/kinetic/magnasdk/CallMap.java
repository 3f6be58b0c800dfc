package com.component.kinetic.magnasdk;

import java.util.TreeMap;

/**
 * Outstanding calls by call id.
 */
class CallMap extends TreeMap<Integer, CallData> {
}
