package com.zennedor.fglawstaff.nim;

import com.common.myapplibrary.BaseApplication;

/**
 * Application base of the app: MyApplication extends it, and getContext() is reached through
 * BaseApplication.
 */
public class NimApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
