// Stand-in for Realm's io.realm.RealmObject (realm-android-library, which cannot load here): the
// base of the classes Realm stores. An object Realm returns is the stored row itself.
package io.realm;

public abstract class RealmObject {

    /** The store holding this object as a row; null for an object that is not stored. */
    transient Realm.Store mStore;

    /**
     * Removes this row from its Realm; call it inside a transaction, whose commit stores that.
     */
    public final void deleteFromRealm() {
        if (mStore == null) {
            throw new IllegalStateException("Object is not stored in a Realm");
        }
        mStore.delete(this);
    }
}
