/*
 * Stores the IM account and token as strings in a private shared-preferences file, opened through
 * BaseApplication's context.
 */
package com.zennedor.fglawstaff.nim.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.myapplibrary.BaseApplication;

/**
 * Keeps the IM account and token in the app's shared preferences.
 */
public class Preferences {

    private static final String FILE_NAME = "nim_preferences";
    private static final String KEY_USER_ACCOUNT = "account";
    private static final String KEY_USER_TOKEN = "token";

    public static void saveUserAccount(String account) {
        saveString(KEY_USER_ACCOUNT, account);
    }

    public static void saveUserToken(String token) {
        saveString(KEY_USER_TOKEN, token);
    }

    private static void saveString(String key, String value) {
        // apply writes to disk in the background, while a read that follows it already sees the
        // new value in memory; putting null removes the key.
        getSharedPreferences().edit().putString(key, value).apply();
    }

    private static SharedPreferences getSharedPreferences() {
        // Looked up on every save and not cached; Android returns the same instance for a given
        // file name within a process.
        return BaseApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
