// Stand-in for Realm's io.realm.Realm (realm-android-library, whose native core cannot load here).
// The rows of one configuration's file are held in memory, shared by every Realm opened on that
// file in the process, and each commit writes them to the file, which the first open reads back,
// so stored rows outlive the process. Rows are the stored objects themselves (managed objects):
// changes made to them in a transaction are stored by its commit.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    private static Context sApplicationContext;
    private static final Map<String, Store> sStores = new HashMap<>();

    private final RealmConfiguration mConfiguration;
    private Store mStore;

    private Realm(RealmConfiguration configuration, Store store) {
        mConfiguration = configuration;
        mStore = store;
    }

    public static synchronized void init(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    static synchronized Context getApplicationContext() {
        return sApplicationContext;
    }

    /**
     * The module of every RealmObject class of the app.
     */
    public static Object getDefaultModule() {
        return new DefaultRealmModule();
    }

    /**
     * Unlike Realm, which hands back a cached, reference-counted instance per thread and refuses
     * use from other threads, each call here makes a new instance that any thread may use.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        File file = configuration.getFile();
        Store store;
        synchronized (sStores) {
            store = sStores.get(file.getAbsolutePath());
            if (store == null) {
                store = new Store(file);
                sStores.put(file.getAbsolutePath(), store);
            }
        }
        if (store.version > configuration.getSchemaVersion()) {
            throw new IllegalArgumentException("Schema version " + configuration.getSchemaVersion()
                    + " is lower than version " + store.version + " of " + file);
        }
        return new Realm(configuration, store);
    }

    /**
     * Write transactions of all Realms on one file take turns: this waits for any other to end.
     */
    public void beginTransaction() {
        // Realm throws IllegalStateException when this thread is already in a write transaction;
        // here the write lock is reentrant, so a nested call goes through and takes a fresh
        // rollback snapshot.
        store().begin();
    }

    public void commitTransaction() {
        store().commit(mConfiguration.getSchemaVersion());
    }

    /**
     * Private in this stub, whereas Realm's cancelTransaction is public; only the failure path of
     * executeTransactionAsync rolls back here.
     */
    private void cancelTransaction() {
        store().cancel();
    }

    /**
     * Stores a copy of the object, replacing the row with the same primary key, and returns the
     * stored object.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // Realm throws IllegalStateException when this is called outside a write transaction; this
        // stub makes no such check and changes the in-memory rows at once, and they reach the file
        // at the next commit.
        return store().copyOrUpdate(object);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store(), clazz);
    }

    /**
     * Runs the transaction on a background thread with its own Realm; the success or error
     * callback then runs on this thread's Looper. A transaction that throws is rolled back.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        // Realm's version returns a RealmAsyncTask that can cancel the pending transaction; this
        // one returns nothing.
        store();
        if (Looper.myLooper() == null) {
            throw new IllegalStateException("Async transactions need a Looper thread");
        }
        Handler callerHandler = new Handler(Looper.myLooper());
        new Thread(() -> {
            Throwable failure = null;
            Realm bgRealm = getInstance(mConfiguration);
            bgRealm.beginTransaction();
            try {
                transaction.execute(bgRealm);
                bgRealm.commitTransaction();
            } catch (Throwable e) {
                bgRealm.cancelTransaction();
                failure = e;
            }
            bgRealm.close();
            Throwable error = failure;
            callerHandler.post(() -> {
                if (error == null) {
                    if (onSuccess != null) {
                        onSuccess.onSuccess();
                    }
                } else if (onError != null) {
                    onError.onError(error);
                }
            });
        }, "Realm async transaction").start();
    }

    public void close() {
        mStore = null;
    }

    private Store store() {
        if (mStore == null) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
        return mStore;
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private static final class DefaultRealmModule {
    }

    /**
     * The rows of one file, by class. Stored fields are a class's fields that are not static,
     * transient or @Ignore; the file holds their values by class name and field name.
     */
    static final class Store {
        private final File mFile;
        private final ReentrantLock mWriteLock = new ReentrantLock();
        private Map<Class<? extends RealmObject>, List<RealmObject>> mTables = new LinkedHashMap<>();
        private Map<RealmObject, Map<String, Object>> mRollbackValues;
        private Map<Class<? extends RealmObject>, List<RealmObject>> mRollbackTables;
        volatile long version;

        @SuppressWarnings("unchecked")
        Store(File file) {
            mFile = file;
            if (!file.exists()) {
                return;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                version = in.readLong();
                Map<String, List<Map<String, Object>>> saved = (Map<String, List<Map<String, Object>>>) in.readObject();
                for (Map.Entry<String, List<Map<String, Object>>> table : saved.entrySet()) {
                    Class<? extends RealmObject> type = Class.forName(table.getKey(), true, Realm.class.getClassLoader())
                            .asSubclass(RealmObject.class);
                    for (Map<String, Object> values : table.getValue()) {
                        RealmObject row = type.newInstance();
                        setValues(row, values);
                        add(row);
                    }
                }
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }

        void begin() {
            mWriteLock.lock();
            synchronized (this) {
                mRollbackTables = new LinkedHashMap<>();
                mRollbackValues = new IdentityHashMap<>();
                for (Map.Entry<Class<? extends RealmObject>, List<RealmObject>> table : mTables.entrySet()) {
                    mRollbackTables.put(table.getKey(), new ArrayList<>(table.getValue()));
                    for (RealmObject row : table.getValue()) {
                        mRollbackValues.put(row, values(row));
                    }
                }
            }
        }

        void commit(long schemaVersion) {
            if (!mWriteLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("Not in a transaction");
            }
            synchronized (this) {
                LinkedHashMap<String, ArrayList<Map<String, Object>>> saved = new LinkedHashMap<>();
                for (Map.Entry<Class<? extends RealmObject>, List<RealmObject>> table : mTables.entrySet()) {
                    ArrayList<Map<String, Object>> rows = new ArrayList<>();
                    for (RealmObject row : table.getValue()) {
                        rows.add(values(row));
                    }
                    saved.put(table.getKey().getName(), rows);
                }
                File written = new File(mFile.getPath() + ".tmp");
                // The file is a Java object stream of field values, not Realm's own file format,
                // so files written by the real library cannot be read here, nor these by it.
                try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(written))) {
                    out.writeLong(schemaVersion);
                    out.writeObject(saved);
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot write " + mFile, e);
                }
                if (!written.renameTo(mFile)) {
                    throw new IllegalStateException("Cannot write " + mFile);
                }
                version = schemaVersion;
                mRollbackTables = null;
                mRollbackValues = null;
            }
            mWriteLock.unlock();
        }

        void cancel() {
            synchronized (this) {
                mTables = mRollbackTables;
                for (Map.Entry<RealmObject, Map<String, Object>> row : mRollbackValues.entrySet()) {
                    setValues(row.getKey(), row.getValue());
                    row.getKey().mStore = this;
                }
                mRollbackTables = null;
                mRollbackValues = null;
            }
            mWriteLock.unlock();
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> E copyOrUpdate(E object) {
            if (object.mStore == this) {
                return object;
            }
            Class<? extends RealmObject> type = object.getClass();
            Map<String, Object> values = values(object);
            Field primaryKey = null;
            for (Field field : storedFields(type)) {
                if (field.isAnnotationPresent(Required.class) && values.get(field.getName()) == null) {
                    throw new IllegalArgumentException("Field '" + field.getName() + "' of " + type.getSimpleName() + " may not be null");
                }
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    primaryKey = field;
                }
            }
            if (primaryKey == null) {
                throw new IllegalArgumentException(type.getSimpleName() + " has no primary key");
            }
            E row = null;
            for (E stored : (List<E>) rows(type)) {
                if (Objects.equals(value(stored, primaryKey.getName()), values.get(primaryKey.getName()))) {
                    row = stored;
                }
            }
            if (row == null) {
                try {
                    row = (E) type.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Cannot create a " + type.getName(), e);
                }
                add(row);
            }
            setValues(row, values);
            return row;
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> List<E> rows(Class<E> type) {
            List<RealmObject> table = mTables.get(type);
            return table == null ? new ArrayList<>() : new ArrayList<>((List<E>) table);
        }

        synchronized void delete(RealmObject row) {
            mTables.get(row.getClass()).removeIf(stored -> stored == row);
            row.mStore = null;
        }

        private void add(RealmObject row) {
            mTables.computeIfAbsent(row.getClass(), type -> new ArrayList<>()).add(row);
            row.mStore = this;
        }

        static Object value(RealmObject row, String fieldName) {
            for (Field field : storedFields(row.getClass())) {
                if (field.getName().equals(fieldName)) {
                    try {
                        return field.get(row);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            throw new IllegalArgumentException("Invalid field name '" + fieldName + "' in " + row.getClass().getSimpleName());
        }

        private static Map<String, Object> values(RealmObject row) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (Field field : storedFields(row.getClass())) {
                try {
                    values.put(field.getName(), field.get(row));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
            return values;
        }

        private static void setValues(RealmObject row, Map<String, Object> values) {
            for (Field field : storedFields(row.getClass())) {
                if (values.containsKey(field.getName())) {
                    try {
                        field.set(row, values.get(field.getName()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }

        private static List<Field> storedFields(Class<?> type) {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = type; c != RealmObject.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                            && !field.isSynthetic() && !field.isAnnotationPresent(Ignore.class)) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            return fields;
        }
    }
}
