/*
 * Application subclass that, on create, records itself as the singleton, initialises SPUtils,
 * opens the "eagle" database through DaoManager and registers ApplicationListener for activity
 * lifecycle callbacks. It also keeps a static stack of open BaseActivity screens, filled by
 * addActivity, emptied by removeActivity and finished in bulk by finishAllActivity.
 */
package com.bravatro.eagletotpauth.app;

import com.bravatro.eagletotpauth.activity.ApplicationListener;
import com.bravatro.eagletotpauth.activity.BaseActivity;
import com.bravatro.eagletotpauth.database.DaoManager;
import com.zhangyf.library.utils.SPUtils;

import java.util.ArrayList;
import java.util.Stack;

public class MyApplication extends BaseApplication {
    public static final int MIN_KEY_BYTES = 10;
    public static final int PIN_LENGTH = 6;
    public static final int REFLECTIVE_PIN_LENGTH = 9;
    public static final int SCAN_FOR_RESULT = 0x218;

    private static MyApplication instance = null;
    public static Stack<BaseActivity> activitys = new Stack<>();

    public static MyApplication getInstance() {
        if (instance == null) {
            instance = new MyApplication();
        }
        return instance;
    }

    /**
     * 打开数据库
     */
    public void openDB() {
        DaoManager.Instance().open(getApplicationContext(), "eagle");
    }

    public void addActivity(BaseActivity activity) {
        activitys.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        activitys.remove(activity);
    }

    /**
     * Finishes every open screen, which closes the app.
     */
    public void finishAllActivity() {
        // Iterating over a copy keeps the loop unaffected if a finishing activity removes itself
        // from the stack.
        for (BaseActivity activity : new ArrayList<>(activitys)) {
            activity.finish();
        }
        activitys.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before openDB so any code reached from it that calls getInstance gets this running
        // object.
        instance = this;
        SPUtils.init(this);
        openDB();
        this.registerActivityLifecycleCallbacks(new ApplicationListener());
    }
}
