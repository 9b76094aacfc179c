// Small stand-in for the afinal library, written for this project (afinal is not served by any
// Maven registry). Only what the project's callers use is here.
package net.tsz.afinal.db.table;

import net.tsz.afinal.annotation.sqlite.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * Table-level facts about an entity class: the table name and whether the table has already been
 * seen in the database. One instance per class, shared by everyone who asks.
 */
public class TableInfo {

    private static final Map<String, TableInfo> TABLES = new HashMap<String, TableInfo>();

    private final String tableName;
    private volatile boolean checkDatabese;

    private TableInfo(String tableName) {
        this.tableName = tableName;
    }

    /**
     * The table of an entity class: the name from its @Table annotation, else the class name with
     * dots replaced by underscores.
     */
    public static TableInfo get(Class<?> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("entity class is null");
        }
        synchronized (TABLES) {
            TableInfo info = TABLES.get(clazz.getName());
            if (info == null) {
                Table table = clazz.getAnnotation(Table.class);
                String name = (table != null && table.name().trim().length() > 0)
                        ? table.name().trim()
                        : clazz.getName().replace('.', '_');
                info = new TableInfo(name);
                TABLES.put(clazz.getName(), info);
            }
            return info;
        }
    }

    public String getTableName() {
        return tableName;
    }

    /** True once the table is known to exist in the database. */
    public boolean isCheckDatabese() {
        return checkDatabese;
    }

    public void setCheckDatabese(boolean checkDatabese) {
        this.checkDatabese = checkDatabese;
    }
}
