// Stand-in for Realm Java's @PrimaryKey (io.realm.annotations): marks the field by which the in-memory
// Realm stand-in finds the stored row to update.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
