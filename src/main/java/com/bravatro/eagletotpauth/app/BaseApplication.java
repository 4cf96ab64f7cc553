package com.bravatro.eagletotpauth.app;

import android.app.Application;

/**
 * Base of MyApplication.
 */
public class BaseApplication extends Application {
}
