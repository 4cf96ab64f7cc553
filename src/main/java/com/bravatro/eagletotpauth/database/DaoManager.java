/*
 * Singleton owning one DatabaseHelper obtained from OrmLite's OpenHelperManager, created lazily by
 * getHelper. The database is chosen by the static DatabaseHelper.DATABASE_NAME: open with a new
 * name closes the current helper, builds one for that name and reloads AccountPassCodeManager,
 * while the same name does nothing. logout clears the name and closes the helper.
 */
package com.bravatro.eagletotpauth.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.bravatro.eagletotpauth.app.MyApplication;

public class DaoManager {
    private DatabaseHelper databaseHelper = null;
    private static DaoManager _instance = null;
    private Context context;

    private DaoManager() {
    }

    public static DaoManager Instance() {
        if (_instance == null) {
            _instance = new DaoManager();
        }
        return _instance;
    }

    /**
     * 打开数据库 参数二为数据库名称
     * @param dbName ,不同name不用的数据
     */
    public synchronized  void open(Context context, String dbName) {
        // DATABASE_NAME starts as "", so the first open with "eagle" always proceeds.
        if (!dbName.equals(DatabaseHelper.DATABASE_NAME)) {
            // The name is set before the new helper is built because the DatabaseHelper
            // constructor reads it.
            DatabaseHelper.DATABASE_NAME = dbName;
            this.context = context;
            onDestroy();
            getHelper();
            AccountPassCodeManager.getInstance().initData();
        }
    }

    public void logout() {
        DatabaseHelper.DATABASE_NAME = "";
        onDestroy();
    }

    public synchronized  void onDestroy() {
        if (databaseHelper != null) {
            databaseHelper.close();
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    public DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            // Falls back to the application context when open never supplied one.
            if (this.context == null) {
                this.context = MyApplication.getInstance().getApplicationContext();
            }
            databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return databaseHelper;
    }
}
