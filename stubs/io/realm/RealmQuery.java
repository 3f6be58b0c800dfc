// Stand-in for Realm's io.realm.RealmQuery (realm-android-library, which cannot load here): picks
// the stored rows of one class whose fields hold the given values.
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm.Store mStore;
    private final Class<E> mClass;
    private final List<String[]> mConditions = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        mStore = store;
        mClass = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        mConditions.add(new String[] { fieldName, value });
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        // Realm's RealmResults are live and follow later commits; this list is a snapshot of the
        // rows that matched when findAll ran.
        return new RealmResults<>(find());
    }

    private List<E> find() {
        List<E> found = new ArrayList<>();
        for (E row : mStore.rows(mClass)) {
            boolean matches = true;
            for (String[] condition : mConditions) {
                matches &= Objects.equals(Realm.Store.value(row, condition[0]), condition[1]);
            }
            if (matches) {
                found.add(row);
            }
        }
        return found;
    }
}
