package com.common.myapplibrary;

import android.app.Application;
import android.content.Context;

/**
 * Application base of the library: keeps the application context for the helpers that take none.
 */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
