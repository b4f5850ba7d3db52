/*
 * Holds one process-wide handle to the app's private preferences; getInstance returns null until
 * init has run.
 */
package com.jalletia.merchant.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局配置，应用启动后才有实例
 */
public class AppContext {
    private static AppContext instance;
    private SharedPreferences sharedPreferences;

    private AppContext(Context context) {
        sharedPreferences = context.getSharedPreferences("jalletia", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Keeping the application context means the singleton holds no activity.
        instance = new AppContext(context.getApplicationContext());
    }

    public static AppContext getInstance() {
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }
}
