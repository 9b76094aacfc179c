// Small stand-in for the afinal library, written for this project (afinal is not served by any
// Maven registry). Only what the project's callers use is here.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table an entity class is stored in. Without it the table is named after the class's
 * fully qualified name with dots replaced by underscores.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {

    String name();
}
