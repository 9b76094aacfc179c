// Small stand-in for the afinal library, written for this project (afinal is not served by any
// Maven registry). Only what the project's callers use is here.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.db.table.TableInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An object store on SQLite. Each entity class is one table (named by its @Table annotation or
 * its class name); each non-static, non-transient field of a simple type (String, the primitive
 * numbers, boolean and their boxes) is one column named after the field; the @Id field (or a field
 * named "id" or "_id") is the primary key. Values always go to SQLite as bound arguments.
 */
public class FinalDb {

    private static final String TAG = "FinalDb";

    private static final Map<Class<?>, Entity> ENTITIES = new HashMap<Class<?>, Entity>();

    private final SQLiteDatabase db;
    private final boolean debug;
    /** Tables this database has been checked for (or given). */
    private final Set<String> checkedTables = new HashSet<String>();

    private FinalDb(DaoConfig config) {
        if (config == null || config.context == null) {
            throw new IllegalArgumentException("DaoConfig with a Context is required");
        }
        this.debug = config.debug;
        Helper helper = new Helper(config.context.getApplicationContext() != null
                ? config.context.getApplicationContext() : config.context,
                config.dbName, config.dbVersion, config.dbUpdateListener);
        // Opening here runs onUpgrade at once when the file on the device is older.
        this.db = helper.getWritableDatabase();
    }

    /** Opens (creating or upgrading as needed) the database the config describes. */
    public static FinalDb create(DaoConfig daoConfig) {
        return new FinalDb(daoConfig);
    }

    /** Creates the entity's table when the database does not have it yet. */
    public synchronized void checkTableExist(Class<?> clazz) {
        Entity entity = entity(clazz);
        String tableName = entity.table.getTableName();
        if (checkedTables.contains(tableName)) {
            return;
        }
        if (!tableInDatabase(tableName)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName).append(" (");
            for (int i = 0; i < entity.columns.size(); i++) {
                Field field = entity.columns.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(field.getName()).append(' ').append(sqlType(field.getType()));
                if (field == entity.id) {
                    // The key column is declared PRIMARY KEY alone, with no AUTOINCREMENT, so
                    // SQLite does not fill in the key; an entity with a primitive int or long id
                    // still holding 0 is written under key 0. afinal declares int and long keys
                    // INTEGER PRIMARY KEY AUTOINCREMENT.
                    sql.append(" PRIMARY KEY");
                }
            }
            sql.append(')');
            exec(sql.toString());
        }
        checkedTables.add(tableName);
        entity.table.setCheckDatabese(true);
    }

    /**
     * Writes the entity: updates the row with its id, or inserts a row when there is none.
     * Returns whether a row was written.
     */
    public synchronized boolean addOrUpdate(Object entity) {
        if (entity == null) {
            return false;
        }
        Entity info = entity(entity.getClass());
        checkTableExist(entity.getClass());
        String tableName = info.table.getTableName();
        try {
            ContentValues values = toValues(info, entity);
            Object id = info.id.get(entity);
            if (id != null) {
                debugSql("UPDATE " + tableName + " WHERE " + info.id.getName() + " = ?");
                int rows = db.update(tableName, values, info.id.getName() + " = ?",
                        new String[]{String.valueOf(id)});
                if (rows > 0) {
                    return true;
                }
            }
            debugSql("INSERT INTO " + tableName);
            return db.insert(tableName, null, values) != -1;
        } catch (Exception e) {
            Log.e(TAG, "addOrUpdate " + tableName + " failed", e);
            return false;
        }
    }

    /**
     * All rows of the entity's table. orderBy is SQL placed after ORDER BY (it may end with a
     * LIMIT clause); null or empty means no order. Never returns null.
     */
    public synchronized <T> List<T> findAll(Class<T> clazz, String orderBy) {
        checkTableExist(clazz);
        Entity info = entity(clazz);
        String sql = "SELECT * FROM " + info.table.getTableName();
        if (orderBy != null && orderBy.trim().length() > 0) {
            sql += " ORDER BY " + orderBy;
        }
        return query(clazz, info, sql, null);
    }

    /** The row whose primary key is id, or null. */
    public synchronized <T> T findById(Object id, Class<T> clazz) {
        if (id == null) {
            return null;
        }
        checkTableExist(clazz);
        Entity info = entity(clazz);
        String sql = "SELECT * FROM " + info.table.getTableName()
                + " WHERE " + info.id.getName() + " = ?";
        List<T> rows = query(clazz, info, sql, new String[]{String.valueOf(id)});
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Deletes the row whose primary key is id. */
    public synchronized void deleteById(Class<?> clazz, Object id) {
        if (id == null) {
            return;
        }
        checkTableExist(clazz);
        Entity info = entity(clazz);
        debugSql("DELETE FROM " + info.table.getTableName() + " WHERE " + info.id.getName() + " = ?");
        db.delete(info.table.getTableName(), info.id.getName() + " = ?",
                new String[]{String.valueOf(id)});
    }

    /** Deletes every row of the entity's table. */
    public synchronized void deleteAll(Class<?> clazz) {
        checkTableExist(clazz);
        Entity info = entity(clazz);
        debugSql("DELETE FROM " + info.table.getTableName());
        db.delete(info.table.getTableName(), null, null);
    }

    private <T> List<T> query(Class<T> clazz, Entity info, String sql, String[] args) {
        ArrayList<T> result = new ArrayList<T>();
        debugSql(sql);
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
            while (cursor.moveToNext()) {
                result.add(fromCursor(clazz, info, cursor));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private boolean tableInDatabase(String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[]{tableName});
            return cursor.moveToNext() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void exec(String sql) {
        debugSql(sql);
        db.execSQL(sql);
    }

    private void debugSql(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    private static ContentValues toValues(Entity info, Object entity) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : info.columns) {
            Object value = field.get(entity);
            String column = field.getName();
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof String) {
                values.put(column, (String) value);
            } else if (value instanceof Integer) {
                values.put(column, (Integer) value);
            } else if (value instanceof Long) {
                values.put(column, (Long) value);
            } else if (value instanceof Short) {
                values.put(column, (Short) value);
            } else if (value instanceof Byte) {
                values.put(column, (Byte) value);
            } else if (value instanceof Float) {
                values.put(column, (Float) value);
            } else if (value instanceof Double) {
                values.put(column, (Double) value);
            } else if (value instanceof Boolean) {
                values.put(column, ((Boolean) value) ? 1 : 0);
            }
        }
        return values;
    }

    private static <T> T fromCursor(Class<T> clazz, Entity info, Cursor cursor) {
        T entity;
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + clazz.getName(), e);
        }
        for (Field field : info.columns) {
            int index = cursor.getColumnIndex(field.getName());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> type = field.getType();
            try {
                if (type == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (type == int.class || type == Integer.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    field.set(entity, cursor.getShort(index));
                } else if (type == byte.class || type == Byte.class) {
                    field.set(entity, (byte) cursor.getInt(index));
                } else if (type == float.class || type == Float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    field.set(entity, cursor.getInt(index) != 0);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot set " + field, e);
            }
        }
        return entity;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    private static boolean isColumnType(Class<?> type) {
        return type == String.class
                || type == int.class || type == Integer.class
                || type == long.class || type == Long.class
                || type == short.class || type == Short.class
                || type == byte.class || type == Byte.class
                || type == float.class || type == Float.class
                || type == double.class || type == Double.class
                || type == boolean.class || type == Boolean.class;
    }

    private static Entity entity(Class<?> clazz) {
        synchronized (ENTITIES) {
            Entity entity = ENTITIES.get(clazz);
            if (entity == null) {
                entity = new Entity(clazz);
                ENTITIES.put(clazz, entity);
            }
            return entity;
        }
    }

    /** Column fields and primary key of one entity class (its own fields and its superclasses'). */
    private static final class Entity {
        final TableInfo table;
        final List<Field> columns = new ArrayList<Field>();
        final Field id;

        Entity(Class<?> clazz) {
            table = TableInfo.get(clazz);
            Field idField = null;
            Field namedId = null;
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || !isColumnType(field.getType())) {
                        continue;
                    }
                    field.setAccessible(true);
                    columns.add(field);
                    if (idField == null && field.isAnnotationPresent(Id.class)) {
                        idField = field;
                    }
                    if (namedId == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                        namedId = field;
                    }
                }
            }
            id = idField != null ? idField : namedId;
            if (id == null) {
                throw new IllegalArgumentException(clazz.getName() + " has no @Id field");
            }
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        private final DbUpdateListener listener;

        Helper(Context context, String name, int version, DbUpdateListener listener) {
            super(context, name, null, version);
            this.listener = listener;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables are created on first use by checkTableExist.
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // With no listener set, an upgrade leaves every table and row as it is in this stub,
            // whereas afinal's own helper drops all tables when no DbUpdateListener is given.
            if (listener != null) {
                listener.onUpgrade(db, oldVersion, newVersion);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An older build opening a newer file keeps the data as it is.
        }
    }

    /** Called when the database file on the device has an older version than the config. */
    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    /** Where the database lives and how it is opened. */
    public static class DaoConfig {
        private Context context;
        private String dbName = "afinal.db";
        private int dbVersion = 1;
        private boolean debug;
        private DbUpdateListener dbUpdateListener;

        public void setContext(Context context) {
            this.context = context;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public void setDebug(boolean debug) {
            this.debug = debug;
        }

        public void setDbUpdateListener(DbUpdateListener dbUpdateListener) {
            this.dbUpdateListener = dbUpdateListener;
        }
    }
}
