/*
 * Sets the process up once at start: the local cache first, then the NIM client, its kit and the
 * init manager, then the job manager with the app's job creator, and then Bugly with the app id
 * read from resources. After that it counts the activities that sit between onStart and onStop,
 * and it writes into BchCache whether that count is above zero.
 */
package com.zalnobex.blindchathelper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evernote.android.job.JobManager;
import com.netease.nimlib.sdk.NIMClient;
import com.tencent.bugly.Bugly;
import com.zalnobex.blindchathelper.module.BchCache;
import com.zalnobex.blindchathelper.module.chat.nim.NimInitManager;
import com.zalnobex.blindchathelper.module.chat.nim.NimKitImpl;
import com.zalnobex.blindchathelper.module.job.BchJobCreater;

/**
 * 应用的启动：缓存、NIM、后台任务和Bugly的初始化；
 * 有界面在前台(已start)时BchCache.isMainTaskLaunching为true，求助以应用内对话框提示
 */
public class BchApplication extends Application {

    /**
     * Activities started but not yet stopped; only the two lifecycle callbacks below change it.
     */
    private int mStartedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        BchCache.init(this);

        NIMClient.init(this);
        NimKitImpl.init(this);
        NimInitManager.getInstance().init(true);

        JobManager.create(this).addJobCreator(new BchJobCreater());

        Bugly.init(getApplicationContext(), getString(R.string.bugly_app_id), false);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // When one activity opens another, the new one starts before the old one stops, so
                // the count goes 1, 2, 1 and the flag stays true across the switch.
                BchCache.setMainTaskLaunching(++mStartedActivities > 0);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                BchCache.setMainTaskLaunching(--mStartedActivities > 0);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
