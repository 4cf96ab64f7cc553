/*
 * OrmLite SQLite helper for the single AccountPassCode table at schema version 2. The file name
 * comes from the static DATABASE_NAME, read when the helper is constructed, so it must be set
 * first, as DaoManager.open does. onCreate creates the table if absent, and onUpgrade brings a
 * version 1 schema to version 2 by adding three columns. SQL errors are logged or printed, never
 * thrown.
 */
package com.bravatro.eagletotpauth.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.bravatro.eagletotpauth.bean.AccountPassCode;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    public static  String DATABASE_NAME = "";//数据库名称
    private static final int DATABASE_VERSION = 2;
    private Dao<AccountPassCode, Integer> accountListDao = null;

    public DatabaseHelper(Context context) {
        super(context, DatabaseHelper.DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void init(){
        // Opening a writable database makes SQLite run onCreate or onUpgrade as needed; the handle
        // is closed straight after.
        getWritableDatabase().close();
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        createTable();
    }

    public void createTable() {
        try {
            // The if-not-exists form lets createTable run again on an existing table without an
            // error.
            TableUtils.createTableIfNotExists(connectionSource, AccountPassCode.class);
            Log.i(DatabaseHelper.class.getName(), "created new entries in onCreate: ");
        } catch (java.sql.SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Only an upgrade from version 1 changes the schema; existing rows get 0 in
            // timeMillions and rankId and a null color, which
            // AccountPassCodeManager.getAccountList later repairs.
            if (oldVersion == 1) {
                try {
                    //数据库升级
                    DatabaseHelper.this.getAccountListDao().executeRaw("ALTER TABLE 'AccountPassCode' ADD COLUMN timeMillions long default 0");
                    DatabaseHelper.this.getAccountListDao().executeRaw("ALTER TABLE 'AccountPassCode' ADD COLUMN rankId long default 0");
                    DatabaseHelper.this.getAccountListDao().executeRaw("ALTER TABLE 'AccountPassCode' ADD COLUMN color VARCHAR(60)");
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Dao<AccountPassCode, Integer> getAccountListDao() {
        try {
            // The DAO is created once and reused; if getDao throws on the first call, the error is
            // logged and null is returned.
            if (accountListDao == null) {
                accountListDao = getDao(AccountPassCode.class);
            }
        } catch (SQLException e) {
            Log.e("error", e.getMessage());
        }
        return accountListDao;
    }
}
