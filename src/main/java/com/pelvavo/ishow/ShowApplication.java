/*
 * Application subclass that stores itself in a static field, initializes the login, IM and Umeng
 * push handlers, and then registers lifecycle callbacks. The callbacks keep activityList in
 * creation order, from creation until destruction. They point refTopActivity at the activity last
 * created or resumed. When that activity is destroyed, the reference falls back to the last entry
 * left, or to null. restart finishes every tracked activity through closeAllActivity, then
 * launches the splash screen.
 */
package com.pelvavo.ishow;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.pelvavo.ishow.baselibrary.LoginManager;
import com.pelvavo.ishow.repository.manager.EaseUiManager;
import com.pelvavo.ishow.ui.main.message.MessageUtil;
import com.pelvavo.ishow.ui.splash.SplashActivity;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the list of live activities and the one on top, and sets up the login
 * state, IM and push handlers before any screen starts.
 */
public class ShowApplication extends Application {

    /**
     * Null until onCreate runs, so callers of getApplication(), such as EnvSwitchHelper, fail if
     * they run earlier.
     */
    public static ShowApplication application;

    public static WeakReference<Activity> refTopActivity = new WeakReference<>(null);

    private static final List<Activity> activityList = new ArrayList<>();

    public static ShowApplication getApplication() {
        return application;
    }

    public static List<Activity> getActivityList() {
        return activityList;
    }

    public static void closeAllActivity() {
        // Loops over a copy because finishing can lead onActivityDestroyed to remove entries while
        // the loop is still running.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls so that code they run through getApplication() sees this
        // instance rather than null.
        application = this;
        LoginManager.Companion.getInstance().init(this);
        EaseUiManager.getInstance().init();
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(MessageUtil.INSTANCE.buildUmengMessageHandler());
        pushAgent.setNotificationClickHandler(MessageUtil.INSTANCE.buildUmengNotificationClickHandler());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityList.add(activity);
                refTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                refTopActivity = new WeakReference<>(activity);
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

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
                // Example: A then B are created, and B is destroyed while on top, so the reference
                // moves to A; once A goes too, it holds null.
                if (refTopActivity.get() == activity) {
                    refTopActivity = new WeakReference<>(
                            activityList.isEmpty() ? null : activityList.get(activityList.size() - 1));
                }
            }
        });
    }

    /**
     * Closes every screen and starts the app again from the splash screen, so settings read at
     * start (such as the environment) take effect.
     */
    public void restart() {
        closeAllActivity();
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK allows starting an activity from the application context, and CLEAR_TASK
        // removes leftover activities so the splash screen becomes the root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
