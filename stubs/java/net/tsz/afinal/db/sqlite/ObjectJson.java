// Small stand-in for the afinal library, written for this project (afinal is not served by any
// Maven registry). Only what the project's callers use is here.
package net.tsz.afinal.db.sqlite;

import java.io.Serializable;

/**
 * Base class of entities that are filled from JSON (by Gson) and passed around in Bundles with
 * putSerializable, so it is Serializable and has no state of its own.
 */
public class ObjectJson implements Serializable {

    private static final long serialVersionUID = 1L;

    public ObjectJson() {
    }
}
