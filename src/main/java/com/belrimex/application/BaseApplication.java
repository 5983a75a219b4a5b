/*
 * Keeps app-wide setup and a registry of open screens. onCreate stores the singleton, starts the
 * image loader with its default configuration and JPush, and registers lifecycle callbacks so that
 * a destroyed activity drops out of activityList. BaseActivity.onCreate appends each screen
 * through addActivity, so the list runs from oldest to newest. That order lets finish(n) close the
 * newest n screens. exitactivity closes everything except MainActivity, and reLogin wipes the
 * stored login and opens LoginActivity.
 */
package com.belrimex.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrimex.kd.app.LoginActivity;
import com.belrimex.kd.app.MainActivity;
import com.belrimex.kd.bean.LocalData;
import com.belrimex.kd.bean.UserInfo;
import com.belrimex.util.PreferencesUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import cn.jpush.android.api.JPushInterface;

public class BaseApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the Application object has been
     * created.
     */
    private static BaseApplication instance;
    /**
     * Insertion order is creation order because BaseActivity adds itself in onCreate; finish(n)
     * depends on this to pick the newest screens.
     */
    private ArrayList<Activity> activityList = new ArrayList<Activity>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // 界面销毁后移出列表，finish(n)关闭的是仍在的界面
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /** 关闭所有界面（主页除外：它是singleTask，随后的startActivity把它带回前台） */
    public void exitactivity() {
        // finish() only asks each screen to close, and the callbacks remove entries later;
        // clearing the list right after loses no screen still tracked.
        for (Activity activity : activityList) {
            if (!(activity instanceof MainActivity)) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /** 关闭最上面的n个界面 */
    public void finish(int n) {
        // Stops early when the list runs out, so asking for 5 with 3 open closes just those 3; n
        // of zero or less closes nothing.
        for (int i = 0; i < n && !activityList.isEmpty(); i++) {
            // remove returns the entry it drops, so the newest screen leaves the list before it
            // finishes; its later onActivityDestroyed finds nothing to remove.
            activityList.remove(activityList.size() - 1).finish();
        }
    }

    /** 清除登录信息，重新登录 */
    public void reLogin(Context context) {
        LocalData.getInstance().setUserInfo(new UserInfo());
        // LoginActivity writes the user's JSON under this same key on success, so blanking it
        // drops the saved login.
        PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "LastLogin", "");
        Intent intent = new Intent(context, LoginActivity.class);
        // Needed because the caller may pass a Context that is not an Activity, and starting an
        // activity from such a context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
