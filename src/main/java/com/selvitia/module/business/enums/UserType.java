/*
 * Kinds of user kept in settings; END_USER is the default.
 */
package com.selvitia.module.business.enums;

public enum UserType {
    END_USER,
    COMMISSIONER
}
