// Stand-in for Realm's io.realm.annotations.RealmModule (realm-android-library, which cannot load
// here): marks a class as a module naming the RealmObject classes a Realm file holds.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
    Class<?>[] classes() default {};
}
