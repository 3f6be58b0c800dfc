// Stand-in for Realm's io.realm.annotations.Required (realm-android-library, which cannot load here):
// marks a field that may not hold null in a stored row.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
