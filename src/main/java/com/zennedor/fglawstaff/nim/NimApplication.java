package com.zennedor.fglawstaff.nim;

import com.common.myapplibrary.BaseApplication;
import com.netease.nim.uikit.api.NimUIKit;
import com.zennedor.fglawstaff.nim.session.SessionHelper;

/**
 * Application base of the app: MyApplication extends it, and getContext() is reached through
 * BaseApplication. Starts the IM UI kit with the app's session customizations (action buttons,
 * message bubbles, custom-message parser).
 */
public class NimApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        NimUIKit.init(this);
        SessionHelper.initCustomization();
    }
}
