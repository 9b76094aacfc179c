/*
 * Opens the user database through FinalDb with a fixed name and version, and keeps the UserInfo
 * table's columns in step with the UserInfo class. openDatabase builds a DaoConfig, attaches the
 * one shared UpgradeListener and a debug flag read from the framework config, then creates the
 * FinalDb and checks the UserInfo table. When FinalDb reports a version change, onUpgrade first
 * asks tableExists whether the table is present. It then adds any column that a UserInfo field has
 * but the table lacks, and finally applies version-specific ALTER statements. tableExists caches a
 * positive answer on the TableInfo, so later calls skip the sqlite_master query.
 */
package com.dalvadex.login.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.logsdk.log.Log;
import com.dalvadex.login.common.db.entities.UserInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.db.table.TableInfo;

public final class UserDatabase {

    private static String DB_NAME = "dhuser.db";
    /**
     * The version comes from a dotted string with the dots deleted: "2.3.5" becomes "235", which
     * parses to 235.
     */
    private static final int DB_VERSION = (int) Long.parseLong("2.3.5".replace(".", ""));

    /**
     * A single listener instance is attached to every database opened here.
     */
    private static UpgradeListener upgradeListener = new UpgradeListener();

    /**
     * Each call builds and returns a new FinalDb on the same file; UserInfoStore.getDb keeps the
     * first one it gets.
     */
    public static FinalDb openDatabase(Context context) {

        FinalDb.DaoConfig daoConfig = new FinalDb.DaoConfig();
        daoConfig.setContext(context);
        daoConfig.setDbName(DB_NAME);
        daoConfig.setDbVersion(DB_VERSION);
        daoConfig.setDbUpdateListener(upgradeListener);

        // Debug mode follows the boolean "dh_log" entry of the framework configuration for this
        // context.
        boolean isDebug = DHFramework.getInstance().getConf(context).DATA.getBoolean("dh_log");
        daoConfig.setDebug(isDebug);

        FinalDb finalDb = FinalDb.create(daoConfig);
        finalDb.checkTableExist(UserInfo.class);
        return finalDb;
    }

    /**
     * 升级监听器
     */
    static final class UpgradeListener implements FinalDb.DbUpdateListener {


        private UpgradeListener() {
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("oldVersion:" + oldVersion + ", newVersion:" + newVersion);
            // The column additions and the version switch below run only when the UserInfo table
            // already exists; otherwise nothing is altered.
            if (tableExists(db, TableInfo.get(UserInfo.class))) {
                Cursor c = null;
                try {
                    // The query is used only for its column names. The finally block closes the
                    // cursor even if an ALTER statement in the loop throws.
                    c = db.rawQuery("select * from DHUserInfo", null);
                    List<String> columnNames = Arrays.asList(c.getColumnNames());
                    Log.d(columnNames.toString());

                    // 为表补齐 UserInfo 中缺少的列
                    Field[] fields = UserInfo.class.getDeclaredFields();
                    if (fields != null && fields.length > 0) {
                        Log.d(" UserInfo: fields " + fields.length);
                        // Each declared field of UserInfo maps to a column of the same name. For
                        // example, a String field nickname that is missing from the table is added
                        // as "nickname varchar(500)". Fields of types other than String, int, long
                        // and float are skipped. An SQL failure in this loop is not caught, so it
                        // propagates out of onUpgrade.
                        for (Field field : fields) {
                            String columnName = field.getName();
                            // 列不存在，并且不是序列化版本号字段
                            if (!columnNames.contains(columnName) && !columnName.equals("serialVersionUID")) {

                                Class<?> fieldType = field.getType();
                                Log.d(" UserInfo: className " + fieldType.toString());

                                if (fieldType == String.class) {
                                    db.execSQL("alter table DHUserInfo add column "
                                            + columnName
                                            + " varchar(500)");
                                    Log.d("add "+ columnName);
                                } else if (fieldType == int.class) {
                                    db.execSQL("alter table DHUserInfo add column "
                                            + columnName
                                            + " integer");
                                    Log.d("add "+ columnName);
                                } else if (fieldType == long.class) {
                                    db.execSQL("alter table DHUserInfo add column "
                                            + columnName
                                            + " bigint");
                                    Log.d("add "+ columnName);
                                } else if (fieldType == float.class) {
                                    db.execSQL("alter table DHUserInfo add column "
                                            + columnName
                                            + " float");
                                    Log.d("add "+ columnName);
                                }
                            }
                        }
                    }

                } finally {
                    if (c != null) {
                        c.close();
                    }
                }


                // These steps run only when newVersion is exactly 2 or 3. Each ALTER is wrapped so
                // that a failure is logged instead of thrown, such as when the loop above already
                // added the same column.
                switch (newVersion) {
                    case 2:
                        try {
                            db.execSQL("alter table DHUserInfo add column region varchar(100)");
                            Log.d("add " + "region");
                        } catch (SQLException e) {
                            new DHException(e).log();
                        }
                        break;
                    case 3:
                        try {
                            // Version 3 adds the userinfo column only when upgrading directly from
                            // version 2; any other starting version just logs an error.
                            if (oldVersion == 2)
                            {
                                db.execSQL("alter table DHUserInfo add column userinfo varchar(500)");
                                Log.d("add " + "userinfo");
                            }
                            else
                                Log.e("oldVersion 不等于2" );
                        } catch (SQLException e) {
                            new DHException(e).log();
                        }
                        break;
                }

            }
        }

    }

    /**
     * Returns true at once if this TableInfo was marked as checked earlier; otherwise it counts
     * the matching table rows in sqlite_master. A query error is logged and treated as a missing
     * table, so the method returns false.
     */
    private static boolean tableExists(SQLiteDatabase db, TableInfo table) {
        // 判断该表是否已被验证过
        if (table.isCheckDatabese()) {
            return true;
        }
        Cursor cursor = null;
        try {
            //查询语句
            String sql = "SELECT COUNT(*) AS c FROM sqlite_master WHERE type ='table' AND name ='" + table.getTableName() + "' ";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    // 表存在，记录验证过，以后跳过
                    table.setCheckDatabese(true);
                    return true;
                }
            }
        } catch (Exception e) {
            new DHException(e).log();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

}
