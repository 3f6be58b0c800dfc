package com.component.kinetic.model;

/**
 * Summer bypass modes; the order is the m_byp value written to the unit.
 */
public enum BypassMode {
    OFF,
    NORMAL,
    NIGHT_EVENING,
    NIGHT_TIME_FRESH
}
