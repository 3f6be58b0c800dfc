// Stand-in for Realm's io.realm.RealmConfiguration (realm-android-library, which cannot load
// here): names the file, in the app's files folder, and the schema version.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    private final File mFile;
    private final long mSchemaVersion;

    private RealmConfiguration(File file, long schemaVersion) {
        mFile = file;
        mSchemaVersion = schemaVersion;
    }

    File getFile() {
        return mFile;
    }

    long getSchemaVersion() {
        return mSchemaVersion;
    }

    public static class Builder {
        private final Context mContext;
        private String mName = "default.realm";
        private long mSchemaVersion;

        public Builder() {
            mContext = Realm.getApplicationContext();
            if (mContext == null) {
                throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration");
            }
        }

        public Builder name(String name) {
            mName = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            mSchemaVersion = schemaVersion;
            return this;
        }

        /**
         * Every RealmObject class can be stored (the default module holds them all), so the
         * modules named with it add nothing.
         */
        public Builder modules(Object baseModule, Object... additionalModules) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(mContext.getFilesDir(), mName), mSchemaVersion);
        }
    }
}
