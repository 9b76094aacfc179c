// Small stand-in for the afinal library, written for this project (afinal is not served by any
// Maven registry). Only what the project's callers use is here.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the entity field that is the table's primary key. The column is named after the field.
 * Without it a field named "id" or "_id" is the key.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
