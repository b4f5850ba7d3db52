/*
 * Keeps the one Application instance in a static field and records each activity that registers
 * itself, so exit can finish them all together. It also sets up AppContext and the default image
 * loader configuration when the process starts. BaseActivity adds and removes itself here in
 * onCreate and onDestroy.
 */
package com.jalletia.merchant;

import android.app.Activity;
import android.app.Application;

import com.jalletia.merchant.utils.AppContext;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局Application：记录打开的Activity，初始化图片加载和配置
 */
public class JalletiaApp extends Application {
    private static JalletiaApp instance;
    private List<Activity> activityList = new ArrayList<Activity>();

    public static JalletiaApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        AppContext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    //关闭所有打开的Activity
    public void exit() {
        // Loops over a copy, so removeActivity calls made by finishing activities cannot change
        // the list during the loop.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }
}
