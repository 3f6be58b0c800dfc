package com.component.kinetic.model;

import io.realm.annotations.RealmModule;

/**
 * The Realm module naming the classes kept in kinetic.realm.
 */
@RealmModule(classes = {KineticDevice.class})
public class KineticDatabaseStorageModule {
}
